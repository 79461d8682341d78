/*
 * Shows a fixed help screen that lists example phrases for each robot feature, built as an HTML
 * string and shown in a scrollable text view.
 */
package com.evvazo.alldo;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

public class TeachActivity extends Activity {

	private TextView tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teach);
		
		tv = (TextView) findViewById(R.id.tv);
		// The font tag colours only the heading line, and each <br> ends one feature line, because
		// Html.fromHtml does not turn plain newlines into line breaks.
		String htmlString = 
				"<font color=\"#CC0000\">智能机器人有以下功能：</font><br>"
			+	"★ 聊天：你好，你是美女么。<br>"
			+	"★ 笑话：讲个笑话、冷笑话。<br>"
			+	"★ 图片：刘亦菲的图片。<br>"
			+	"★ 天气：北京今天天气、北京今天空气质量。<br>"
			+	"★ 问答：地球到月球的距离，感冒怎么办。<br>"
			+	"★ 百科：百科周杰伦。<br>"
			+	"★ 故事：讲个故事、讲个白雪公主的故事。<br>"
			+	"★ 新闻：体育新闻。<br>"
			+	"★ 菜谱：红烧肉怎么做，辣子鸡丁的菜谱。<br>"
			+	"★ 星座：天蝎座明天的运势、现在是什么星座。<br>"
			+	"★ 吉凶：解梦：梦到桃花怎么回事、周杰伦这个名字好不好。<br>"
			+	"★ 成语接龙：开始成语接龙。<br>"
			+	"★ 快递：顺丰快递。<br>"
			+	"★ 飞机：明天从北京到上海的航班。<br>"
			+	"★ 列车：明天从北京到石家庄的火车。<br>"
			+	"★ 计算：3乘以5等于多少、25*25等多少。<br>";
		tv.setText(Html.fromHtml(htmlString));
		// Lets the TextView scroll its own text when the list is taller than the view.
		tv.setMovementMethod(new ScrollingMovementMethod());
	}

}
