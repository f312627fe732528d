package cn.edu.gartadex.cm.common.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 
 * a simple object pool which not preallocating objects
 * <p/>
 * usage
 * <pre>
 * public class ObjectPoolTest extends ObjectPool {
 * 	public ObjectPoolTest() {
 * 		register(byte[].class);
 * 	}
 * }
 * 
 * // in the other class
 * 	ObjectPoolTest pool = new ObjectPoolTest();
 * ...
 * byte[] buf = (byte[]) pool.getObject(byte[].class);
 * ...
 * pool.returnObject(buf);
 * </pre>
 * 
 * @see #create(Class)
 * @see #register(Class)
 * @see #getObject(Class)
 * @see #returnObject(Object)
 *
 */
public class ObjectPool {
	/**
	 * Neither the map nor the lists are synchronized, so callers sharing a pool across threads
	 * must lock around it.
	 */
	private final HashMap<Class<?>, LinkedList<Object>> mObjectList = new HashMap<Class<?>, LinkedList<Object>>();

	public int size(Class<?> c) {
		LinkedList<Object> llObjects = mObjectList.get(c);

		return (llObjects != null) ? llObjects.size() : 0;
	}

	/**
	 * clear object pool
	 */
	public void clear() {
		// Empties the free lists but keeps the registrations; destroy also removes them.
		Iterator<Class<?>> llKeys = mObjectList.keySet().iterator();
		while (llKeys.hasNext()) {
			LinkedList<Object> llOldList = mObjectList.get(llKeys.next());
			llOldList.clear();
		}
	}

	public void destroy() {
		Iterator<Class<?>> it = mObjectList.keySet().iterator();
		while (it.hasNext()) {
			LinkedList<Object> llOldList = mObjectList.get(it.next());
			llOldList.clear();
			it.remove();
		}
	}

	/**
	 * register class to object pool
	 * @param c
	 */
	public void register(Class<?> c) {
		if (!mObjectList.containsKey(c)) {
			mObjectList.put(c, new LinkedList<Object>());
		}
	}

	/**
	 * auxiliary method to create the object user wanted
	 * @param c
	 * @return
	 */
	protected Object create(Class<?> c) {
		if (c == byte[].class) {
			// The default size is 8192 elements; any other class returns null unless a subclass
			// overrides this.
			return new byte[8192];
		} else if (c == int[].class) {
			return new int[8192];
		}

		return null;
	}

	/**
	 * get registered class's objects or create instance if there are no instances in list
	 * @param c
	 * @return
	 */
	public Object getObject(Class<?> c) {
		LinkedList<Object> llObjects = null;

		llObjects = mObjectList.get(c);
		if (Conditions.isNull(llObjects)) {
			throw new IllegalArgumentException(c + " not registered!");
		}

		// Pooled objects come back in the order they were returned; nothing is cleared or reset
		// before reuse.
		Object raw = llObjects.poll();
		if (Conditions.isNull(raw)) {
			raw = create(c);
		}

		if (Conditions.isNull(raw)) {
			throw new NullPointerException("Maybe you dont overwrite create() method");
		}

		return raw;
	}

	/**
	 * return object to object pool
	 * @param obj
	 * @return true if returned to object pool successfully
	 */
	public boolean returnObject(Object obj) {
		if (Conditions.isNull(obj)) {
			throw new NullPointerException();
		}

		Class<?> c = obj.getClass();
		// Lookup uses the runtime class, so a subclass instance needs its own registration.
		LinkedList<Object> llObjects = mObjectList.get(c);

		if (Conditions.isNull(llObjects)) {
			throw new IllegalArgumentException(c + " not registered!");
		}

		// The lists have no bound and no duplicate check, so returning the same object twice lets
		// two callers receive it.
		return llObjects.offer(obj);
	}

}
