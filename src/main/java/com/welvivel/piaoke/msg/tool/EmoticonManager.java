/*
 * Maps chat emoticon names to drawable resources and renders them as image spans. The code relies
 * on list position matching the run of drawable ids from f_static_00: a name's index plus that
 * first id is its drawable. getEmo turns an id into a bracketed name covered by its image.
 * convertMsg scans text for bracketed tokens and puts images over the ones whose names are in the
 * list. Every image is a square 24dp on each side, converted with Utils.dip2px.
 */
package com.welvivel.piaoke.msg.tool;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.welvivel.piaoke.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情管理类.
 */
public class EmoticonManager {

	/**
	 * Created lazily; the Context passed on the first call is the one kept, and contexts passed
	 * later are ignored.
	 */
	private static EmoticonManager instance;

	private Context context;
	private int bounds;
	
	/**
	 * Overwritten on each getEmo call; convertMsg uses its own local drawable and span instead.
	 */
	private ImageSpan span;
	private Drawable drawable;
	
	/**
	 * Order matters: the 90 names added below line up by offset with ids f_static_00 through
	 * f_static_089.
	 */
	private ArrayList<String> emoticons;

	public static EmoticonManager getInstance(Context context) {
		if (instance == null) {
			instance = new EmoticonManager(context);
		}
		return instance;
	}

	private EmoticonManager(Context context) {
		this.context = context;
		bounds = Utils.dip2px(context, 24.f);
		emoticons = new ArrayList<String>();

		emoticons.add("微笑");
		emoticons.add("撇嘴");
		emoticons.add("色");
		emoticons.add("发呆");
		emoticons.add("得意");
		emoticons.add("流泪");
		emoticons.add("害羞");
		emoticons.add("闭嘴");
		emoticons.add("睡");
		emoticons.add("大哭");
		emoticons.add("尴尬");
		emoticons.add("发怒");
		emoticons.add("调皮");
		emoticons.add("呲牙");
		emoticons.add("惊讶");
		emoticons.add("难过");
		emoticons.add("酷");
		emoticons.add("冷汗");
		emoticons.add("抓狂");
		emoticons.add("吐");
		emoticons.add("偷笑");
		emoticons.add("愉快");
		emoticons.add("白眼");
		emoticons.add("傲慢");
		emoticons.add("饥饿");
		emoticons.add("困");
		emoticons.add("惊恐");
		emoticons.add("流汗");
		emoticons.add("憨笑");
		emoticons.add("悠闲");
		emoticons.add("奋斗");
		emoticons.add("咒骂");
		emoticons.add("疑问");
		emoticons.add("嘘");
		emoticons.add("晕");
		emoticons.add("疯了");
		emoticons.add("衰");
		emoticons.add("骷髅");
		emoticons.add("敲打");
		emoticons.add("再见");
		emoticons.add("擦汗");
		emoticons.add("抠鼻");
		emoticons.add("鼓掌");
		emoticons.add("糗大了");
		emoticons.add("坏笑");
		emoticons.add("左哼哼");
		emoticons.add("右哼哼");
		emoticons.add("哈欠");
		emoticons.add("鄙视");
		emoticons.add("委屈");
		emoticons.add("快哭了");
		emoticons.add("阴险");
		emoticons.add("亲亲");
		emoticons.add("吓");
		emoticons.add("可怜");
		emoticons.add("菜刀");
		emoticons.add("西瓜");
		emoticons.add("啤酒");
		emoticons.add("篮球");
		emoticons.add("乒乓");
		emoticons.add("咖啡");
		emoticons.add("饭");
		emoticons.add("猪头");
		emoticons.add("玫瑰");
		emoticons.add("凋谢");
		emoticons.add("嘴唇");
		emoticons.add("爱心");
		emoticons.add("心碎");
		emoticons.add("蛋糕");
		emoticons.add("闪电");
		emoticons.add("炸弹");
		emoticons.add("刀");
		emoticons.add("足球");
		emoticons.add("瓢虫");
		emoticons.add("便便");
		emoticons.add("月亮");
		emoticons.add("太阳");
		emoticons.add("礼物");
		emoticons.add("拥抱");
		emoticons.add("强");
		emoticons.add("弱");
		emoticons.add("握手");
		emoticons.add("胜利");
		emoticons.add("抱拳");
		emoticons.add("勾引");
		emoticons.add("拳头");
		emoticons.add("差劲");
		emoticons.add("爱你");
		emoticons.add("NO");
		emoticons.add("OK");
	}

	public CharSequence getEmo(int drawableId) {
		// Ids outside that range return an empty string. For example, f_static_00 + 2 gives "[色]"
		// with the third drawable spanning all three characters.
		if (drawableId >= R.drawable.f_static_00 && drawableId <= R.drawable.f_static_089) {
			SpannableStringBuilder ssb = new SpannableStringBuilder("["
					+ emoticons.get(drawableId - R.drawable.f_static_00) + "]");
			drawable = context.getResources().getDrawable(drawableId);
			drawable.setBounds(0, 0, bounds, bounds);
			span = new ImageSpan(drawable);
			// The span covers the whole bracketed text, so the text stays in the builder while the
			// image is shown in its place.
			ssb.setSpan(span, 0, ssb.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			return ssb;
		}
		return "";
	}

	public ArrayList<String> getEmoticons() {
		// Returns the internal list itself, so adding or reordering entries through it changes the
		// name-to-id mapping.
		return emoticons;
	}
	
	public CharSequence convertMsg(String src){
		// Null, empty or whitespace-only input returns an empty string.
		if(src != null && src.trim().length()>0){
			// The non-greedy match makes "[微笑][色]" give two separate matches, not one that spans
			// both.
			String expression = "\\[(.*?)\\]";
			Pattern pattern = Pattern.compile(expression);
			Resources res = context.getResources();
			Matcher matcher = pattern.matcher(src);
			SpannableStringBuilder ssb = new SpannableStringBuilder(src);
			while (matcher.find()) {
				String symbol = matcher.group();
				try {
					symbol = symbol.substring(symbol.indexOf("[")+1, symbol.lastIndexOf("]"));
					int index = emoticons.indexOf(symbol);
					int id = index+R.drawable.f_static_00;
					// 仅替换已知表情
					if (index != -1){
						Drawable drawable = res.getDrawable(id);
						drawable.setBounds(0, 0, bounds, bounds);
						ImageSpan oimg = new ImageSpan(drawable);
						// The span covers the brackets too; in "hi[微笑]" it runs from position 2 to
						// 6.
						ssb.setSpan(oimg, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				} catch (Exception e) {
					// On any exception, the spans added so far are returned and later tokens stay
					// plain text.
					return ssb;
				}
			}
			return ssb;
		}
		return "";
	}
}
