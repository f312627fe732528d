package cn.edu.gartadex.cm.common.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * 运行期异常处理类 添加 debug 开关
 * 
 *
 * @see #registerHandler(ExceptionHandler)
 * @see #caughtException(Throwable)
 * @see ExceptionHandler#needHandle(Throwable)
 */
public abstract class ExceptionHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "UNHANDLED_EXCEPTION";
	private boolean mDebug;
	private static ExceptionHandler sInstance = null;

	/**
	 * message of debug level
	 * 
	 * @param msg
	 */
	private void d(String msg) {
		if (mDebug) {
			Log.d(TAG, msg);
		}
	}

	/**
	 * message of debug level and its throwable
	 * 
	 * @param msg
	 * @param t
	 */
	private void d(String msg, Throwable t) {
		if (mDebug) {
			Log.e(TAG, msg, t);
		}
	}

	protected final Context mContext;
	protected final String mLocalPath;
	protected final String mUrl;
	protected final Thread.UncaughtExceptionHandler mDefaultExceptionHandler;

	/**
	 * 默认经构造函数初始化的异常处理对象 调试状态为 true
	 * 
	 * @param ctx
	 *            上下文
	 * @param localPath
	 *            异常日志存放的本地路径
	 * @param url
	 */
	public ExceptionHandler(Context ctx, String localPath, String url) {
		// The application context is kept so this process-wide handler holds no Activity.
		mContext = ctx.getApplicationContext();
		mLocalPath = localPath;
		mUrl = url;

		// Captured before registration so uncaught exceptions can still be passed on to the
		// handler that was installed earlier.
		mDefaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		mDebug = true;
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		handleException(thread, ex, true);
	}

	public final boolean isDebug() {
		return mDebug;
	}

	public final ExceptionHandler setDebug(boolean debug) {
		mDebug = debug;
		return this;
	}

	/**
	 * 异常处理 处理顺序: <br/>
	 * 1. 过滤一些指定的异常信息 {@link #needHandle(Throwable)} <br/>
	 * 2. {@link #handle(Thread, Throwable)} <br/>
	 * 3. 未捕获异常交给默认异常处理器 开放此函数便于外部调用
	 * 
	 * @param ex
	 * @param isUncaught
	 *            是否为未捕获异常
	 */
	protected final void handleException(Thread thread, Throwable ex,
			boolean isUncaught) {
		StringBuilder exDetail = new StringBuilder();
		exDetail.append("got an excpetion: [class=").append(ex.getClass())
				.append(",is_uncaught=").append(isUncaught).append("]");
		d(exDetail.toString(), ex);

		// needHandle only filters the call to handle; uncaught exceptions are still passed on
		// below.
		if (needHandle(ex)) {
			handle(thread, ex);
		} else {
			d("skip exception [class=" + ex.getClass() + "]");
		}

		// Passing on runs after handle so the report is written before the default handler ends
		// the process.
		if (isUncaught) {
			d("give exception [class=" + ex.getClass()
					+ "] to default exception handler");
			mDefaultExceptionHandler.uncaughtException(thread, ex);
		}
	}

	/**
	 * 1) 将异常日志保存到 {@link #getLocalPath()} 下的文件中
	 * 
	 * 2) 扩展保存异常时，只需要修改此函数。无需对 {@link #handleException(Thread, Throwable, boolean)}
	 * 等其他函数进行修改
	 * 
	 * @param ex
	 */
	public void handle(Thread thread, Throwable ex) {
		if (isDebug()) {
			ex.printStackTrace();
		}

		String exReport = getReport(thread, ex);
		PrintStream ps = null;
		try {
			// Time, class name and a random number keep two reports from the same millisecond from
			// sharing a file name.
			File localFile = new File(this.getLocalPath(), System
					.currentTimeMillis()
					+ "_"
					+ ex.getClass().getSimpleName()
					+ "_"
					+ (int) (Math.random() * 1000000));
			
			// If the directory could not be made, this throws FileNotFoundException, which the
			// IOException clause below catches.
			ps = new PrintStream(localFile);
			ps.append(exReport).append("\n");
			ex.printStackTrace(ps);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			Files.closeQuietly(ps);
		}
	}

	public File getLocalPath() {
		File path = new File(mLocalPath);
		if (!path.exists()) {
			// mkdirs creates the missing parent folders too; its result is not checked.
			path.mkdirs();
		}

		return path;

	}

	/**
	 * how to deal with the exception, default return true
	 * 
	 * @param ex
	 * @return 返回true则处理异常。 此方法便于其他类重写，筛选需要处理的异常信息
	 */
	protected boolean needHandle(Throwable ex) {
		return true;
	}

	protected String getReport(Thread thread, Throwable ex) {
		StringBuilder excpetionDetail = new StringBuilder();

		excpetionDetail.append("got an excpetion: ").append("[class=")
				.append(ex.getClass()).append(",message=").append(
						ex.getMessage()).append("]");

		return excpetionDetail.toString();
	}

	/**
	 * 
	 * @param exceptionHandler
	 */
	public static void registerHandler(ExceptionHandler exceptionHandler) {
		Thread.UncaughtExceptionHandler currentHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		
		if (currentHandler != null) {
			Log.d(TAG, "current handler class=" + currentHandler.getClass().getName());
		}

		// A handler of this type is already installed, so the new one is dropped and sInstance
		// keeps the earlier one.
		if (currentHandler instanceof ExceptionHandler) {
			// ignore re-registration
		} else {
			sInstance = exceptionHandler;
			Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
		}
	}

	/**
	 * 捕获异常 包括Error和Exception
	 * 
	 * @param ex
	 */
	public static void caughtException(Throwable ex) {
		// Does nothing until registerHandler has set an instance.
		if (sInstance != null) {
			sInstance.handleException(Thread.currentThread(), ex, false);
		}
	}
}
