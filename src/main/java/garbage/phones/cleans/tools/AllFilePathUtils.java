/*
 * Holds absolute external-storage paths, each built by joining AppTools.SDCARDBASE to a fixed
 * subfolder. SDCARDBASE is computed at run time, so the first use of any constant here initializes
 * AppTools, which also captures its traffic-counter baselines. Most paths hang off two roots: the
 * package's private folder under /Android/data/ in WXLAJBASENAME, and the shared folder in
 * LAJITWOPATH. A few picture and download folders sit directly under the storage root.
 */
package garbage.phones.cleans.tools;

public class AllFilePathUtils {
	public static final String WXPACKAGENAME = "com.tencent.mm";
	public static final String LAJITWOPATH = AppTools.SDCARDBASE + "/tencent/";
	public static final String WXLAJBASENAME = AppTools.SDCARDBASE + "/Android/data/" + WXPACKAGENAME + "/MicroMsg/";
	public static final String WXLAJTOWBASENAME = LAJITWOPATH + "/MicroMsg/";
	public static final String FRIENDCACHEFILE = AppTools.SDCARDBASE + "/Android/data/" + WXPACKAGENAME + "/cache";
	public static final String WEIXINLAJIFILE1 = WXLAJBASENAME + "crash";
	public static final String WEIXINLAJIFILE7 = WXLAJBASENAME + "xlog";
	public static final String WEIXINLAJIFILE3 = WXLAJBASENAME + "wxacache";
	public static final String WEIXINLAJIFILE4 = WXLAJBASENAME + "WebNetFile";
	public static final String WEIXINLAJIFILE5 = WXLAJBASENAME + "CheckResUpdate";
	public static final String WEIXINLAJIFILE2 = WXLAJBASENAME + "FailMsgFileCache";
	public static final String WEIXINLAJIFILE6 = WXLAJBASENAME + "mapsdk/tencentmapsdk/com.tencent.mm/logs";
	public static final String WEIXINLAJIFILE9 = WXLAJBASENAME + "vusericon";
	public static final String WEIXINLAJIFILE10 = WXLAJBASENAME + "CDNTemp";
	public static final String WEIXINLAJIFILE11 = LAJITWOPATH + "/MicroMsg/SQLTrace";
	public static final String WEIXINLAJIFILE12 = LAJITWOPATH + "/MicroMsg/crash";
	public static final String WEIXINLAJIFILE13 = LAJITWOPATH + "/MicroMsg/wxvideotmp";
	public static final String TENCENTPATHMAIN = LAJITWOPATH + "MicroMsg/";
	public static final String WEIXINLAJI1 =  LAJITWOPATH + "ams/cache";
	public static final String WEIXINIMAGEANDVIDEOFILE = LAJITWOPATH + "MicroMsg/WeiXin/";
	public static final String WEIXINIMAGEANDVIDEOTWOPATH = AppTools.SDCARDBASE + "/Pictures/WeiXin";
	public static final String WEIXINIMAGEPATH = AppTools.SDCARDBASE + "/com.tencent.mm/images/";
	/**
	 * This is the package's whole data folder, the parent of the MicroMsg folder used in
	 * WXLAJBASENAME.
	 */
	public static final String WEIXINIMAGEPATHTWO = AppTools.SDCARDBASE + "/Android/data/" + WXPACKAGENAME;
	/**
	 * Private, and used only as the base for the two constants below it.
	 */
	private static final String QQBASEPATH = LAJITWOPATH + "MobileQQ/";
	public static final String QQLAJONE = QQBASEPATH + "log/";
	public static final String QQLAJTWO = QQBASEPATH + "doodle_template/";
	public static final String WEIXINJIESHOUFILE = LAJITWOPATH + "MicroMsg/Download/";
	public static final String WEIXINJIESHOUFILE2 = AppTools.SDCARDBASE + "/Download/WeiXin/";
	public static final String QQIMAGEANDVIDEOTWOPATH = AppTools.SDCARDBASE + "/Pictures/QQ";
}
