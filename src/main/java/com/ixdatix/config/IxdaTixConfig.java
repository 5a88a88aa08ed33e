/*
 * Declares the mod's Forge configuration in a single static initializer. One
 * ForgeConfigSpec.Builder walks through six sections in a fixed order: sleepFallback,
 * campfireFlee, winterSkip, quilt, lieIn and effects. Each define call returns a value handle,
 * which is stored in a public static final field so other code can read the setting through it.
 * SPEC is built last, after every section has been popped, so it holds every entry.
 */
package com.ixdatix.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Static holder only: final, with a private constructor, so every member is reached statically and
 * the class is never instantiated.
 */
public final class IxdaTixConfig {

	/**
	 * Assigned at the very end of the static block, after all handles, because build() must see
	 * every define and push/pop pair first.
	 */
	public static final ForgeConfigSpec SPEC;

	public static final ForgeConfigSpec.BooleanValue SLEEP_FALLBACK_ENABLED;
	public static final ForgeConfigSpec.IntValue SLEEP_FALLBACK_SECONDS;
	/**
	 * Range 0..5 with default 2; a value of 0 turns the fallback off while SLEEP_FALLBACK_ENABLED
	 * stays true.
	 */
	public static final ForgeConfigSpec.IntValue SLEEP_FALLBACK_MAX_TELEPORTS;

	public static final ForgeConfigSpec.BooleanValue CAMPFIRE_FLEE_ENABLED;
	/**
	 * Range 2..12 with default 6; the flee target is picked between 3 blocks and this radius.
	 */
	public static final ForgeConfigSpec.IntValue CAMPFIRE_FLEE_RADIUS;

	public static final ForgeConfigSpec.BooleanValue WINTER_SKIP_DEFAULT_ENABLED;
	/**
	 * Typed as a list of ? extends String because defineList takes a list of that shape; the
	 * element validator in the static block accepts only String entries.
	 */
	public static final ForgeConfigSpec.ConfigValue<List<? extends String>> WINTER_SKIP_TASKS;

	public static final ForgeConfigSpec.BooleanValue LIE_IN_ENABLED;
	public static final ForgeConfigSpec.BooleanValue QUILT_LOCK_ALL;
	/**
	 * Both chance fields are whole percentages clamped to 0..100, so 0 never fires and 100 always
	 * fires.
	 */
	public static final ForgeConfigSpec.IntValue LIE_IN_CHANCE_PERCENT;
	public static final ForgeConfigSpec.IntValue LIE_IN_WINTER_CHANCE_PERCENT;
	/**
	 * Each bound is range-checked only against 1..12, never against LIE_IN_MAX_HOURS, so a config
	 * can set min above max. Example: the defaults 2..5 hours come to 2000..5000 ticks at the
	 * 1000-tick hour given in the comment below.
	 */
	public static final ForgeConfigSpec.IntValue LIE_IN_MIN_HOURS;
	public static final ForgeConfigSpec.IntValue LIE_IN_MAX_HOURS;
	public static final ForgeConfigSpec.BooleanValue NAP_ENABLED;
	public static final ForgeConfigSpec.IntValue NAP_CHANCE_PERCENT;
	public static final ForgeConfigSpec.IntValue NAP_WINTER_CHANCE_PERCENT;
	/**
	 * Range 5..120 in-game minutes. At the 1000-ticks-per-hour rate stated for lie-ins, the
	 * default of 30 is about 500 ticks between rolls.
	 */
	public static final ForgeConfigSpec.IntValue NAP_CHECK_MINUTES;
	/**
	 * Like the lie-in pair, min and max are clamped separately to 1..12; the defaults give a 2..3
	 * hour nap.
	 */
	public static final ForgeConfigSpec.IntValue NAP_MIN_HOURS;
	public static final ForgeConfigSpec.IntValue NAP_MAX_HOURS;

	public static final ForgeConfigSpec.BooleanValue VIGOR_ENABLED;
	public static final ForgeConfigSpec.IntValue VIGOR_SECONDS;
	/**
	 * Range 0..3600 seconds, added to VIGOR_SECONDS for a lie-in. With the defaults, 180 + 120 =
	 * 300 seconds.
	 */
	public static final ForgeConfigSpec.IntValue VIGOR_LIE_IN_EXTRA_SECONDS;
	public static final ForgeConfigSpec.BooleanValue DROWSY_ENABLED;
	public static final ForgeConfigSpec.IntValue DROWSY_SECONDS;
	public static final ForgeConfigSpec.BooleanValue DROWSY_SLEEP_DECAY_ENABLED;
	/**
	 * Seconds removed per second of sleep, vanilla's own countdown included. Example: at the
	 * default 10, vanilla removes 1 and the mod adds the other 9.
	 */
	public static final ForgeConfigSpec.IntValue DROWSY_SLEEP_DECAY_SECONDS;
	public static final ForgeConfigSpec.BooleanValue SLEEP_REGEN_ENABLED;

	static {
		// Every define lands in whichever section was pushed most recently. Each push therefore
		// needs a matching pop before the next section starts, or later entries would nest inside
		// it.
		ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

		// The comment attached before push becomes the section's header in the generated file; the
		// English line is followed by a Chinese translation, as throughout.
		b.comment("Touhou Maid: Sleep Well — fallback teleport for maids that cannot reach their scheduled sleep point.",
			"车万女仆：睡个好觉——到不了排班睡觉点的女仆兜底传送。")
			.push("sleepFallback");
		SLEEP_FALLBACK_ENABLED = b
			.comment("Fallback teleport when a maid with a kappa-compass sleep point cannot reach it (stuck on ladders, fences, drops).",
				"Vanilla only teleports a maid that is outside (restrict radius + 4) and not already walking to the center,",
				"so a maid stuck inside her sleep area would retry forever. Vanilla landing is tried once, then a mod-side search.",
				"当河童罗盘设置过睡觉点的女仆到不了睡觉点时兜底传送（卡梯子/栅栏/落差）。",
				"原版只在据点半径+4以外且未在走向中心时传送，圈内卡死会永远重试。",
				"先试一次原版安全落点，失败再用本模组的落点搜索。")
			.define("sleepFallbackEnabled", true);
		SLEEP_FALLBACK_SECONDS = b
			.comment("Seconds without progress towards the sleep point before the fallback fires.",
				"距离睡觉点多久没有进展就开始兜底传送（秒）。")
			.defineInRange("sleepFallbackSeconds", 5, 2, 60);
		SLEEP_FALLBACK_MAX_TELEPORTS = b
			.comment("Fallback teleports allowed per nap. 0 disables them without touching the switch.",
				"每次入睡最多兜底传送几次。0 等于关闭（开关不用动）。")
			.defineInRange("sleepFallbackMaxTeleports", 2, 0, 5);
		// Closes sleepFallback. Without it, campfireFlee would be created as a subsection of
		// sleepFallback.
		b.pop();

		b.comment("A maid that gets burned by a campfire runs a few blocks away from it.",
			"女仆被篝火烫到就跑开。")
			.push("campfireFlee");
		CAMPFIRE_FLEE_ENABLED = b
			.comment("Whether a maid burned by a campfire tries to run away from it.",
				"Vanilla campfires deal plain fire damage while she stands in them, so she keeps burning",
				"until something moves her. This makes her pick a safe standing spot 3..radius blocks away",
				"and walk there (navigated, not teleported), for up to 5 seconds per burn.",
				"女仆被篝火烫到后是否尝试跑开。",
				"原版篝火对她只造成普通火焰伤害：站在里面会一直掉血，没人管就不动。",
				"开启后她会挑一个 3..半径 格外的安全落点走过去（是走路，不是传送），每次最多 5 秒。")
			.define("campfireFleeEnabled", true);
		CAMPFIRE_FLEE_RADIUS = b
			.comment("How far the search for a safe standing spot reaches.",
				"寻找安全落点的搜索半径（格）。")
			.defineInRange("campfireFleeRadius", 6, 2, 12);
		b.pop();

		b.comment("Winter work skip (needs Serene Seasons): a maid parked on the idle task instead of working.",
			"冬天跳过工作（需要静谧四季）：女仆改挂空闲任务，不去工位。")
			.push("winterSkip");
		WINTER_SKIP_DEFAULT_ENABLED = b
			.comment("Default value of the per-maid \"skip work in winter\" switch for newly met maids.",
				"新女仆\"冬天不工作\"开关的默认值。")
			.define("winterSkipDefaultEnabled", true);
		// The default list is built with List.of, so it cannot be modified. Bare names are written
		// without a namespace and are matched as described in the comment text.
		WINTER_SKIP_TASKS = b
			.comment("TLM task ids treated as work. Bare names also match (farm == touhou_little_maid:farm).",
				"算作\"工作\"的车万女仆任务 id，写裸名也行（farm 等同 touhou_little_maid:farm）。",
				"Defaults: farm, cocoa, melon, sugar_cane, grass, snow, feed_animal, milk, shears, fishing, torch, honey, berries_farm",
				"默认：种地、可可、西瓜、甘蔗、割草、扫雪、繁育动物、挤奶、剪羊毛、钓鱼、放火把、采蜂蜜、采浆果")
			.defineList("winterSkipTasks",
				List.of("farm", "cocoa", "melon", "sugar_cane", "grass", "snow", "feed_animal", "milk", "shears",
					"fishing", "torch", "honey", "berries_farm"),
				o -> o instanceof String);
		b.pop();

		// Unlike the other sections, this header has only English lines, while QUILT_LOCK_ALL's
		// own comment carries both languages.
		b.comment("Quilt selection: which quilt covers a maid. Unlocking is not designed yet, so the wall can",
			"either show every quilt or lock all but the default one.")
			.push("quilt");
		QUILT_LOCK_ALL = b
			.comment("Lock every quilt except the default one, to preview the locked wall.",
				"锁上除默认以外的全部被子，用来预览\"未解锁\"的界面。",
				"Default false: every quilt is selectable.", "默认 false：全部可选。")
			.define("quiltLockAll", false);
		b.pop();

		b.comment("Sleeping in and daytime naps: a maid stays in bed past her scheduled wake-up,",
			"and an idle maid now and then walks back to bed on her own.",
			"赖床与补觉：女仆会在排班起床时继续睡，空闲时也会自己回床补一觉。")
			.push("lieIn");
		// The lie-in roll described here uses LIE_IN_CHANCE_PERCENT, or
		// LIE_IN_WINTER_CHANCE_PERCENT when a season source is available. Its duration is drawn
		// from the min/max hour pair below.
		LIE_IN_ENABLED = b
			.comment("Whether a maid may stay in bed when her schedule says it is time to get up.",
				"At that moment the chance below is rolled once; on a hit she keeps sleeping for a",
				"random 2..5 in-game hours. Works for every task, winter is only a boost.",
				"排班起床时是否可能继续赖床。",
				"那一刻掷一次下面的概率：中了就再睡 2~5 游戏内小时。所有任务都适用，冬天只是提高概率。")
			.define("lieInEnabled", true);
		LIE_IN_CHANCE_PERCENT = b
			.comment("Chance to lie in, in percent.", "赖床概率（百分比）。")
			.defineInRange("lieInChancePercent", 30, 0, 100);
		LIE_IN_WINTER_CHANCE_PERCENT = b
			.comment("Lie-in chance in winter. Needs Serene Seasons installed; without it the plain chance is used.",
				"冬季赖床概率。需要安装静谧四季；没装就用上面的普通概率。")
			.defineInRange("lieInWinterChancePercent", 50, 0, 100);
		LIE_IN_MIN_HOURS = b
			.comment("Shortest lie-in, in in-game hours (1 hour = 1000 ticks).", "最短赖床时长（游戏内小时，1 小时 = 1000 tick）。")
			.defineInRange("lieInMinHours", 2, 1, 12);
		LIE_IN_MAX_HOURS = b
			.comment("Longest lie-in, in in-game hours.", "最长赖床时长（游戏内小时）。")
			.defineInRange("lieInMaxHours", 5, 1, 12);
		// The nap fields follow the same chance, winter chance and min/max layout as the lie-in
		// fields, plus NAP_CHECK_MINUTES for the roll interval.
		NAP_ENABLED = b
			.comment("Whether an awake maid parked on the idle task may walk back to bed on her own.",
				"She rolls every napCheckMinutes while idle; on a hit the rest activity's bed task",
				"walks her to the bed and she sleeps for napMinHours..napMaxHours.",
				"空闲任务的女仆是否会自己回床补觉。",
				"空闲时每 napCheckMinutes 分钟掷一次：中了就交给原版休息行为走回床，睡 napMinHours~napMaxHours 小时。")
			.define("napEnabled", true);
		NAP_CHANCE_PERCENT = b
			.comment("Chance per check interval, in percent.", "每次判定的补觉概率（百分比）。")
			.defineInRange("napChancePercent", 5, 0, 100);
		NAP_WINTER_CHANCE_PERCENT = b
			.comment("Nap chance in winter. Needs Serene Seasons installed; without it the plain chance is used.",
				"冬季补觉概率。需要安装静谧四季；没装就用普通概率。")
			.defineInRange("napWinterChancePercent", 10, 0, 100);
		NAP_CHECK_MINUTES = b
			.comment("Minutes of in-game time between two nap rolls.", "两次补觉判定之间隔多少游戏内分钟。")
			.defineInRange("napCheckMinutes", 30, 5, 120);
		NAP_MIN_HOURS = b
			.comment("Shortest nap, in in-game hours.", "最短补觉时长（游戏内小时）。")
			.defineInRange("napMinHours", 2, 1, 12);
		NAP_MAX_HOURS = b
			.comment("Longest nap, in in-game hours.", "最长补觉时长（游戏内小时）。")
			.defineInRange("napMaxHours", 3, 1, 12);
		b.pop();

		// The effects section header spans four strings, the last only in Chinese, stating that
		// each maid is judged by her own schedule.
		b.comment("What a night's sleep is worth: +30% movement speed after a real sleep,",
			"-15% when she skipped her own sleep window.",
			"睡觉的收益：正常睡够 +30% 移速，没在自己睡觉时段睡 -15%。",
			"判定按每只女仆自己的作息走，白班夜班各自算。")
			.push("effects");
		VIGOR_ENABLED = b
			.comment("Grant 干劲 (+30% speed) after a sleep in her own rest window.", "睡够后给「干劲」（+30% 移速）。")
			.define("vigorEnabled", true);
		VIGOR_SECONDS = b
			.comment("How long 干劲 lasts, in seconds.", "「干劲」持续多少秒。")
			.defineInRange("vigorSeconds", 180, 10, 3600);
		VIGOR_LIE_IN_EXTRA_SECONDS = b
			.comment("Extra seconds of 干劲 when she was still asleep after her window ended (a lie-in).",
				"赖床（窗口结束还没起）时「干劲」多给多少秒。")
			.defineInRange("vigorLieInExtraSeconds", 120, 0, 3600);
		DROWSY_ENABLED = b
			.comment("Grant 困倦 (-15% speed) when her rest window ends without enough sleep.",
				"她自己的睡觉时段结束时没睡够，就给「困倦」（-15% 移速）。")
			.define("drowsyEnabled", true);
		// Range 10..7200 seconds, twice the vigor ceiling; the default of 600 is ten minutes.
		DROWSY_SECONDS = b
			.comment("How long 困倦 lasts, in seconds.", "「困倦」持续多少秒。")
			.defineInRange("drowsySeconds", 600, 10, 7200);
		DROWSY_SLEEP_DECAY_ENABLED = b
			.comment("Let 困倦 wear off faster while she sleeps: every second asleep takes seconds off its timer.",
				"睡着时「困倦」消退得更快：睡 1 秒，计时减少 drowsySleepDecaySeconds 秒。")
			.define("drowsySleepDecayEnabled", true);
		DROWSY_SLEEP_DECAY_SECONDS = b
			.comment("Seconds of 困倦 removed per second of sleep, vanilla's own tick-down included (the mod only tops up the difference).",
				"睡着时每秒让「困倦」减少多少秒（含原版自然流逝，本模组只补差额）。")
			.defineInRange("drowsySleepDecaySeconds", 10, 1, 600);
		SLEEP_REGEN_ENABLED = b
			.comment("Heal 1 HP every 3 s while she is asleep.", "睡着时每 3 秒回 1 点血。")
			.define("sleepRegenEnabled", true);

		// Closes effects, the last open section, so the stack is empty when build() runs below.
		b.pop();
		SPEC = b.build();
	}

	/**
	 * Keeps the class from being constructed; all state lives in the static fields set above.
	 */
	private IxdaTixConfig() {
	}
}
