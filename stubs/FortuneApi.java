/*
 * Stand-in for the fortune API (platform.astro-api.example and platform.astro.example, GET
 * /vip_astro/yunshi). Checks app_key, constell (the English sign name) and datetype
 * (today/tomorrow), and computes that sign's fortune for that date from the two: the same
 * answer for the same sign and day, another for another.
 */
import com.sun.net.httpserver.HttpExchange;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FortuneApi {

	/** The app keys this stand-in has issued. */
	static final List<String> APP_KEYS = Arrays.asList("YOUR_APP_KEY");
	static final List<String> SIGNS = Arrays.asList("Aries", "Taurus", "Gemini", "Cancer", "Leo", "Virgo",
			"Libra", "Scorpio", "Sagittarius", "Capricorn", "Aquarius", "Pisces");
	static final String[] CN_NAMES = { "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座",
			"射手座", "魔羯座", "水瓶座", "双鱼座" };
	static final String[] COLOURS = { "红色", "橙色", "黄色", "绿色", "青色", "蓝色", "紫色", "白色", "银色", "金色" };
	static final String[] AUTHORS = { "星语", "月影", "晨曦" };
	static final String[] MOODS = { "心情舒畅，适合与朋友相聚。", "工作上会有新的机会，要把握。", "财运平稳，不宜冲动消费。",
			"感情升温，多一些耐心。", "注意休息，别让疲惫影响判断。", "灵感充沛，适合学习新东西。" };

	void handle(HttpExchange ex) throws java.io.IOException {
		Map<String, String> q = Stubs.parseQuery(ex.getRequestURI().getRawQuery());
		if (!ex.getRequestURI().getPath().equals("/vip_astro/yunshi")) {
			Stubs.send(ex, 404, "text/plain", "not found");
			return;
		}
		String type = q.getOrDefault("datetype", "");
		int sign = SIGNS.indexOf(q.get("constell"));
		String error = !APP_KEYS.contains(q.get("app_key")) ? "invalid app_key"
				: sign < 0 ? "unknown constell" : !type.equals("today") && !type.equals("tomorrow") ? "unknown datetype" : null;
		if (error != null) {
			Stubs.send(ex, 200, "application/json", Stubs.result(1, error, null));
			return;
		}
		LocalDate day = LocalDate.now().plusDays(type.equals("tomorrow") ? 1 : 0);
		Stubs.send(ex, 200, "application/json; charset=utf-8", Stubs.result(0, "", fortune(sign, day)));
	}

	static String fortune(int sign, LocalDate day) {
		Random r = new Random(sign * 100003L + day.toEpochDay());
		return Stubs.json("id", String.valueOf(sign + 1), "constell", CN_NAMES[sign], "day_of_info", day.toString(),
				"zonghe", 1 + r.nextInt(5), "aiqing", 1 + r.nextInt(5), "gongzuo", 1 + r.nextInt(5),
				"licai", 1 + r.nextInt(5), "jiankang", (60 + r.nextInt(41)) + "%", "shangtan", (60 + r.nextInt(41)) + "%",
				"yanse", COLOURS[r.nextInt(COLOURS.length)], "shuzi", String.valueOf(1 + r.nextInt(9)),
				"supei", CN_NAMES[r.nextInt(12)], "lotconts", MOODS[r.nextInt(MOODS.length)] + MOODS[r.nextInt(MOODS.length)],
				"zuozhe", AUTHORS[r.nextInt(AUTHORS.length)], "youxiao", day.toString(), "updatelevel", "1");
	}
}
