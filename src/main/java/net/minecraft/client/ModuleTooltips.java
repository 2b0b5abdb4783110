/*
 * Holds a fixed table of tooltip texts, each a display name and a description, keyed by module or
 * setting name, for lookup by name. A static initializer fills one shared HashMap once, when the
 * class is first initialized, so the three accessors always see the full table. The getters read
 * that map directly and never copy it. For a key written twice, the later put replaces the earlier
 * entry.
 */
package net.minecraft.client;

import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so callers use the class name directly and never need an instance.
 */
public class ModuleTooltips {
   /**
    * Keys are matched exactly, including case and spaces. Being a plain HashMap, it neither keeps
    * insertion order nor synchronizes access, so writes from other threads after initialization
    * are not guarded.
    */
   private static final Map<String, ModuleTooltips.TooltipInfo> tooltips = new HashMap();

   /**
    * Returns the live map itself, not a copy, so a caller that adds or removes entries through it
    * changes what getTooltip and hasTooltip report for everyone. Iterating it gives HashMap order,
    * not the order of the puts below.
    */
   public static Map<String, ModuleTooltips.TooltipInfo> getAllTooltips() {
      return tooltips;
   }

   /**
    * Returns null when the name is absent rather than throwing. Lookup is case-sensitive:
    * "scoreboard" is stored in lower case, so asking for "Scoreboard" yields null.
    */
   public static ModuleTooltips.TooltipInfo getTooltip(String moduleName) {
      return tooltips.get(moduleName);
   }

   /**
    * Because no entry put below has a null value, this is true exactly when getTooltip returns
    * non-null. That holds only until someone stores a null value through getAllTooltips.
    */
   public static boolean hasTooltip(String moduleName) {
      return tooltips.containsKey(moduleName);
   }

   static {
      // The JVM runs this block once, during class initialization, before any static method can
      // run. Each put on an existing key replaces the old value, so for duplicated names the entry
      // written later in this block is the one lookups return.
      tooltips.put("FullBright", new ModuleTooltips.TooltipInfo("全亮", "让世界始终保持最大亮度\n无需火把也能看清黑暗区域"));
      tooltips.put("MotionBlur", new ModuleTooltips.TooltipInfo("动态模糊", "添加动态模糊效果\n让画面更加流畅和电影感"));
      tooltips.put("BlockOverlay", new ModuleTooltips.TooltipInfo("方块填充边框", "自定义方块选中时的边框\n可调整颜色、宽度和填充"));
      tooltips.put("Weather", new ModuleTooltips.TooltipInfo("天气控制", "控制游戏中的天气\n可以关闭雨雪或强制晴天"));
      tooltips.put("PackDisplay", new ModuleTooltips.TooltipInfo("材质包显示", "显示当前使用的材质包信息\n包括材质包名称和图标\n可自定义显示样式和透明度"));
      tooltips.put("KillEffect", new ModuleTooltips.TooltipInfo("击杀特效", "击杀实体时显示特效\n可选择闪电、爆炸等效果"));
      tooltips.put("PlayerESP", new ModuleTooltips.TooltipInfo("legit ESP", "高亮显示其他玩家\n可透过墙壁看到玩家位置"));
      tooltips.put("Crosshair", new ModuleTooltips.TooltipInfo("自定义准星", "自定义准星样式和颜色\n可调整大小、间距等"));
      tooltips.put("ClearGlass", new ModuleTooltips.TooltipInfo("透明玻璃", "让玻璃方块完全透明\n方便观察和建筑"));
      tooltips.put("NoViewBobbing", new ModuleTooltips.TooltipInfo("取消视角晃动", "移动时取消视角上下晃动\n让画面更加稳定"));
      tooltips.put("FishingLine", new ModuleTooltips.TooltipInfo("鱼竿钩子线条显示", "自定义鱼线的颜色和粗细\n让鱼线更加明显"));
      tooltips.put("HitColor", new ModuleTooltips.TooltipInfo("受击颜色", "自定义受到伤害时的屏幕颜色\n可选择红色、彩虹等效果"));
      tooltips.put("FixedGrassColor", new ModuleTooltips.TooltipInfo("更改草方块全绿纹理", "让草方块显示为纯绿色\n所有面都是草纹理"));
      tooltips.put("FishHookHitbox", new ModuleTooltips.TooltipInfo("鱼钩碰撞箱显示", "显示鱼竿钩子的碰撞箱\n可自定义颜色和样式"));
      tooltips.put("FogEffect", new ModuleTooltips.TooltipInfo("浓雾视觉效果", "添加浓雾视觉效果\n可调节雾的浓度、距离和模式"));
      tooltips.put("ArtSky", new ModuleTooltips.TooltipInfo("会动的名画天空", "Sky 选天空：\nStarry Night：梵高星月夜，笔触一直流动，星星和月亮在闪\nDeep Space：太空，巨大的木星在转，月球、太阳，脚下一片深渊\nSpeed 调动的速度，0 = 静止"));
      tooltips.put("NoBlockParticles", new ModuleTooltips.TooltipInfo("无方块破坏粒子", "移除破坏方块时的粒子效果\n让画面更加清爽"));
      tooltips.put("ClearAllBlocks", new ModuleTooltips.TooltipInfo("清除全部方块纹理", "让所有方块纹理透明\n作用于 Boxing Styles"));
      tooltips.put("DebugBoxes", new ModuleTooltips.TooltipInfo("调试框", "显示玩家和投掷物的调试框\n可单独控制玩家、箭矢、雪球和珍珠"));
      tooltips.put("SpecialBlockOutline", new ModuleTooltips.TooltipInfo("蜘蛛网 实体火焰特殊方块描边显示", "为蜘蛛网和实体火焰相关特殊方块显示描边\n可分别设置颜色、线宽和填充"));
      tooltips.put("scoreboard", new ModuleTooltips.TooltipInfo("服务器计分板显示", "显示或隐藏右侧计分板\n可以让屏幕更加简洁"));
      tooltips.put("CPS", new ModuleTooltips.TooltipInfo("CPS", "显示每秒点击次数\nPVP时查看点击速度"));
      tooltips.put("Clock", new ModuleTooltips.TooltipInfo("时钟", "显示当前系统时间\n可自定义颜色和位置"));
      tooltips.put("StatusHUD", new ModuleTooltips.TooltipInfo("药水状态显示", "显示玩家状态信息\n包括坐标、生物群系等"));
      tooltips.put("KeyStrokes", new ModuleTooltips.TooltipInfo("按键显示", "显示WASD和鼠标按键\n录制视频时展示操作"));
      tooltips.put("HideChatBG", new ModuleTooltips.TooltipInfo("隐藏聊天栏那个黑色背景", "移除聊天框的黑色背景\n让聊天更加清爽"));
      tooltips.put("Nametags", new ModuleTooltips.TooltipInfo("显示自己头上的id", "自定义玩家名称显示\n可调整颜色和样式\nHide ID: Self 只藏自己, All 藏所有人\nBackground: 名字底色的强度和颜色"));
      tooltips.put("ArrayList", new ModuleTooltips.TooltipInfo("模块列表", "显示已启用的模块列表\n支持多种样式和颜色"));
      tooltips.put("FPS", new ModuleTooltips.TooltipInfo("帧率显示", "显示当前游戏帧率\n可自定义样式和位置"));
      tooltips.put("HUD", new ModuleTooltips.TooltipInfo("界面布局控制", "管理 ClickGUI 面板布局\n可开启拖动和重置默认排版\n可调 ClickGUI 背景模糊"));
      tooltips.put("Music", new ModuleTooltips.TooltipInfo("网易云音乐", "开启后在屏幕上显示正在播放的卡片和歌词\n播放器用 .music、Player Key 或 Open Player 打开\n3D Player 开启时播放器悬浮在世界里\nDark Mode 切换纯黑配色 播放器左上角也能切\nShare Listening 让同客户端的人看到你正在听的歌\nShow Listening 在名字右边和 Tab 里显示别人正在听的歌"));
      tooltips.put("Pixiv", new ModuleTooltips.TooltipInfo("pixiv 面板", "点开就打开面板 也可以用 .pixiv 或 Panel Key\n推荐 关注 收藏 排行 搜索 点图看大图\n3D Panel 开启时面板悬浮在世界里\n用游戏内网页登录过的 pixiv 账号\nShow R-18 默认关闭"));
      tooltips.put("YouTube", new ModuleTooltips.TooltipInfo("YouTube 面板", "点开就打开面板 也可以用 .yt 或 Panel Key\n首页 订阅 历史 搜索 列表由游戏自己画 不卡\n视频用游戏内网页播放 仅 Windows\n3D Panel 开启时面板悬浮在世界里\n用游戏内网页登录过的 YouTube 账号"));
      tooltips.put("3D Web", new ModuleTooltips.TooltipInfo("3D 网页", "开启后 .web 打开的网页悬浮在世界里\n准星当鼠标，拖上方横条移动\n仅 Windows"));
      // Names with spaces or digits, such as "3D ClickGUI", are stored verbatim and must be looked
      // up with the same spacing.
      tooltips.put("3D ClickGUI", new ModuleTooltips.TooltipInfo("3D ClickGUI", "开启后 Right Shift 打开的面板悬浮在世界里\n准星当鼠标，拖标题栏移动\n面板乱了用 Reset Layout 恢复"));
      // The second PotionCounter put, further down, replaces this entry, so lookups return that
      // later description instead of this one.
      tooltips.put("PotionCounter", new ModuleTooltips.TooltipInfo("药水计数器", "统计背包里的治疗药水数量\n可切换显示样式和背景"));
      tooltips.put("MushroomSoupCounter", new ModuleTooltips.TooltipInfo("蘑菇汤计数器", "统计背包里的蘑菇汤数量\n可切换显示样式和背景"));
      // A later ArmorStatus put overwrites this pair. Its display name and description both
      // differ, so this text is never returned.
      tooltips.put("ArmorStatus", new ModuleTooltips.TooltipInfo("盔甲状态显示", "显示当前装备的盔甲耐久度\n支持多种显示样式"));
      // PackDisplay was already stored above with identical strings. This put only swaps in an
      // equal TooltipInfo object, so the visible text does not change.
      tooltips.put("PackDisplay", new ModuleTooltips.TooltipInfo("材质包显示", "显示当前使用的材质包信息\n包括材质包名称和图标\n可自定义显示样式和透明度"));
      tooltips.put("NoBreakDelay", new ModuleTooltips.TooltipInfo("取消破坏延迟", "移除方块破坏的延迟\n提高挖掘效率"));
      tooltips.put("Sprint", new ModuleTooltips.TooltipInfo("疾跑", "自动保持疾跑状态\n无需按住Ctrl键"));
      tooltips.put("AutoRod", new ModuleTooltips.TooltipInfo("辅助侧键鱼竿", "按住绑定键自动切到鱼竿\n松开后优先切回钻石剑，没有则切回其他剑"));
      tooltips.put("AutoPing", new ModuleTooltips.TooltipInfo("静默查询延迟", "顾名思义就是静默输入并发送/ping查询延迟"));
      tooltips.put("AutoMessage", new ModuleTooltips.TooltipInfo("静默自定义消息", "设置要发送的文字和快捷键后\n按下一次快捷键就静默发送一次设置好的消息"));
      tooltips.put("NameSpoof", new ModuleTooltips.TooltipInfo("本地随意更改自己头上的id", "修改显示的玩家名称\n仅客户端可见"));
      tooltips.put("IDSpoof", new ModuleTooltips.TooltipInfo("本地改别的玩家的id", "打开后聊天框输入 spoof <id> <新名字>\n那个玩家在你这边就显示成新名字\n头顶、Tab、聊天、计分板都会改\n仅客户端可见"));
      tooltips.put("TimeChange", new ModuleTooltips.TooltipInfo("更改时间", "修改客户端显示的时间\n可固定白天或黑夜"));
      tooltips.put("Chat", new ModuleTooltips.TooltipInfo("能快速隐藏左下角聊天栏", "增强聊天功能\n支持隐藏特定消息"));
      tooltips.put("Particles", new ModuleTooltips.TooltipInfo("可调节的打击粒子效果", "自定义粒子效果数量\n可提升性能或增强视觉"));
      // The description here is the empty string, not null. Callers reading description get "" for
      // this key and must handle a tooltip that has a name but no body text.
      tooltips.put("AutoFF", new ModuleTooltips.TooltipInfo("检测到对局玩家后第一时间自动静默/ff退出对局[Wihar MineMen服务器有效]", ""));
      tooltips.put("BlockSound", new ModuleTooltips.TooltipInfo("格挡减伤音效", "自定义方块放置音效\n可关闭或修改音量"));
      tooltips.put("ArrowHitSound", new ModuleTooltips.TooltipInfo("弓箭命中音效", "弓箭射中目标时播放经验球的「叮」声\n可切换音色、调节音量和音调，Mobs 控制射中生物是否也响"));
      tooltips.put("Saturation", new ModuleTooltips.TooltipInfo("饱和度", "饥饿条右边显示剩余饱和度\n倒数到 0 时鸡腿开始掉，该吃东西了\n样式、颜色、背景、大小可调，Edit Position 可拖到任意位置"));
      tooltips.put("MentionSound", new ModuleTooltips.TooltipInfo("聊天提及提示音", "其他玩家在聊天里打出你的 ID 时播放提示音\n只认玩家发言，忽略对局结算等系统消息"));
      tooltips.put("NoHurtCam", new ModuleTooltips.TooltipInfo("取消受伤视角晃动", "受伤时取消屏幕晃动\nPVP时保持视角稳定"));
      tooltips.put("FreeLook", new ModuleTooltips.TooltipInfo("360", "按住按键自由旋转视角\n身体方向不变"));
      tooltips.put("RawInput", new ModuleTooltips.TooltipInfo("原始输入", "使用原始鼠标输入\n减少输入延迟"));
      tooltips.put("ChatLogger", new ModuleTooltips.TooltipInfo("聊天记录及时保存[得先打开模块，打开即开始保存当前左下角聊天栏聊天内容 可以本地打开文件夹log查看保存的聊天内容，记住不用的时候不要开启这个模块]", "自动保存聊天记录\n可随时查看历史消息"));
      tooltips.put("PlayerHide", new ModuleTooltips.TooltipInfo("本地屏蔽指定玩家发言", "开启后可用 .hide 玩家名 / .unhide 玩家名\n支持 .hide list 和 .unhide all\n仅本地隐藏，不影响服务器"));
      tooltips.put("ItemScale", new ModuleTooltips.TooltipInfo("手持物品调节大小", "调整手持物品大小\n可放大或缩小"));
      tooltips.put("ItemPhysics", new ModuleTooltips.TooltipInfo("掉落物物理 [没效果的话把视频设置里的图像品质设置为：高品质", "让掉落物贴地显示\n取消浮动和旋转效果"));
      tooltips.put("ValuableItems", new ModuleTooltips.TooltipInfo("金苹果 附魔金苹果等掉落物品放大处理", "高亮显示贵重物品\n金苹果、钻石等"));
      tooltips.put("NoFire", new ModuleTooltips.TooltipInfo("去除玩家或者实体着火后那个实体火焰效果", "隐藏第一人称火焰效果\n着火时不遮挡视线"));
      tooltips.put("ProjectileTrail", new ModuleTooltips.TooltipInfo("抛射物轨迹", "为投掷物添加粒子轨迹效果\n支持2种特效：血迹、七彩药水粒子\n可单独控制每种投掷物类型"));
      tooltips.put("Repeater", new ModuleTooltips.TooltipInfo("静默复读机[打开后可输入要监听的目标的id回车后完成监听，目标玩家发出去内容自己也会跟着毫秒级复读 且完全静默", "自动复读指定玩家消息\n可用于娱乐"));
      tooltips.put("AutoText", new ModuleTooltips.TooltipInfo("自动文本 支持自定义多长时间静默自动发一次信息等", "自动发送预设文本\n支持防刷屏模式"));
      tooltips.put("RemoveEnchantGlint", new ModuleTooltips.TooltipInfo("移除附魔光效", "移除物品附魔光效\n可分别选择盔甲、武器工具、附魔书、药水、金苹果、其他物品"));
      tooltips.put("GuiBlur", new ModuleTooltips.TooltipInfo("界面背景模糊（原 TransparentGUI）", "打开背包、箱子、暂停菜单等界面时\n去掉黑色遮罩并模糊背后的世界\nBlur 调到 0 就是原来的纯透明"));
      tooltips.put("SaveKeys", new ModuleTooltips.TooltipInfo("保存按键 顾名思义就是一直按着w 当你打开背包时手不松w，关闭背包后无需再次按w前进", "保存模块快捷键设置\n重启后不会丢失"));
      tooltips.put("HideArmorBar", new ModuleTooltips.TooltipInfo("隐藏盔甲图标", "隐藏生存模式下血条上方的盔甲图标\n让界面更加简洁"));
      tooltips.put("BlockTextureMod", new ModuleTooltips.TooltipInfo("这个只针对mmc服务器地图 就是把一些很丑的方块直接替换成泥土", "将指定方块纹理替换为泥土纹理\n包括：硬化粘土、染色粘土、沙石、沙子、石英块、羊毛、粘土块、木板等"));
      tooltips.put("ShinyPots", new ModuleTooltips.TooltipInfo("药水发光效果", "增强药水物品的背景颜色\n让药水看起来更加明显和闪亮\n可调节发光强度和颜色倍数\n支持只对治疗药水生效"));
      tooltips.put("ShinyItem", new ModuleTooltips.TooltipInfo("特定物品发光效果", "为金苹果/附魔金苹果/钻石/水桶/岩浆桶/末影珍珠/蘑菇汤\n按各自固定颜色添加发光高亮\n可调节发光强度"));
      tooltips.put("ShinyTools", new ModuleTooltips.TooltipInfo("badlion同款附魔光效", "让武器和工具显示类似 Badlion 的附魔高亮效果"));
      tooltips.put("EntityShadow", new ModuleTooltips.TooltipInfo("实体阴影", "开关玩家和生物的实体阴影显示\n关闭后不再渲染地面阴影"));
      tooltips.put("LeftHanded", new ModuleTooltips.TooltipInfo("惯用左手者", "将主手物品显示在屏幕左侧\n适合左撇子玩家使用"));
      tooltips.put("SlimArms", new ModuleTooltips.TooltipInfo("细手臂", "将第一人称主手显示为3像素细手臂\n关闭则使用默认4像素粗手臂"));
      // This replaces the earlier ArmorStatus entry, so it is the value getTooltip("ArmorStatus")
      // returns.
      tooltips.put("ArmorStatus", new ModuleTooltips.TooltipInfo("护甲状态", "显示护甲和手持物品的耐久度\n支持多种显示样式和高度自定义"));
      // This replaces the earlier PotionCounter entry and is the one stored in the map after
      // initialization.
      tooltips.put("PotionCounter", new ModuleTooltips.TooltipInfo("药水计数器", "统计背包内的治疗药水数量\n显示在物品栏右侧"));
      tooltips.put("ModuleTooltips", new ModuleTooltips.TooltipInfo("=-=", "显示模块的中文名和功能说明\n鼠标悬停即可查看"));
      tooltips.put("ModuleHelpWebsite", new ModuleTooltips.TooltipInfo("帮助网站", "打开客户端帮助网站\n查看详细使用教程"));
      // From here on the keys are multi-word setting labels, not single module identifiers. They
      // are matched exactly with their spaces and capitalization, so "Show item tooltips" would
      // miss.
      tooltips.put("Show Item Tooltips", new ModuleTooltips.TooltipInfo("开关显示物品栏上方那个物品昵称id", "显示手持物品的名称提示\n在HUD上显示当前手持物品信息"));
      tooltips.put("Hide Experience Bar", new ModuleTooltips.TooltipInfo("开关显示经验条", "隐藏屏幕下方的经验条\n让界面更加简洁"));
      tooltips.put("Show Armor Bar", new ModuleTooltips.TooltipInfo("开关显示血条上方的小盔甲图标", "显示屏幕上的护甲耐久度条\n方便查看装备状态"));
      tooltips.put("Disable Hotbar Scrolling", new ModuleTooltips.TooltipInfo("禁用鼠标快捷栏滚动", "禁用鼠标滚轮切换快捷栏物品\n只能使用键盘数字键切换物品栏"));
      tooltips.put("Inventory on Top", new ModuleTooltips.TooltipInfo("开关移动物品栏至顶部", "将背包界面移动到屏幕顶部\n而不是默认的底部位置"));
      tooltips.put("Show All Player Armor", new ModuleTooltips.TooltipInfo("开关显示实体玩家穿戴的盔甲", "显示所有玩家身上的盔甲\n包括自己和其他玩家的装备"));
      tooltips.put("Tortaren Background", new ModuleTooltips.TooltipInfo("开关显示CheatBreaker背景", "启用CheatBreaker风格的GUI背景\n上方较暗，下方渐变透明"));
      tooltips.put("Enable Panel Drag", new ModuleTooltips.TooltipInfo("启用面板拖动", "允许拖动 ClickGUI 内所有板块\n关闭后恢复固定排版"));
      tooltips.put("Reset ClickGUI Layout", new ModuleTooltips.TooltipInfo("重置 ClickGUI 排版", "将所有 ClickGUI 板块位置\n恢复到默认布局"));
   }

   /**
    * Plain static nested holder with two public, non-final fields. The map stores these very
    * objects, so assigning to a field through any reference changes the text every later lookup
    * returns.
    */
   public static class TooltipInfo {
      public String chineseName;
      public String description;

      /**
       * Stores both strings as given, with no null or empty check. Descriptions embed newline
       * characters between their lines, and one entry above passes an empty description.
       */
      public TooltipInfo(String chineseName, String description) {
         this.chineseName = chineseName;
         this.description = description;
      }
   }
}
