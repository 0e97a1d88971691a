/*
 * Static helpers shared across the app: storage paths and type codes, byte sizes as readable text,
 * duration text, installed-package and Wi-Fi checks, and network-rate sampling. The rate methods
 * keep their state in the public static fields total_data and upload_data. These fields are set
 * when the class is first initialized and replaced by each getNetSpeed or getNetSpeed_load call.
 * Every caller therefore shares one baseline, and each reading uses up the bytes counted since the
 * previous one. The size helpers use binary units, dividing by 1024 at each step.
 */
package garbage.phones.cleans.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

@SuppressLint("SdCardPath")
public class AppTools {
	public static final String SDCARDBASE = Environment.getExternalStorageDirectory().getAbsolutePath();
	private final static String appbackupsPath = SDCARDBASE + "/phoneClean/appupsPath/";
	public final static int IMAGERECYCLETYPELINE = 3;
	public static final String STARTFILEITEMKEY = "wx_start_keys";
	public final static int IMAGEFILEADAPTERTITLETYPE = 0;
    public final static int IMAGEFILEADAPTERCONTENTTYPE = 1;
	public final static int recylceImageType = 0;
	public final static int recycleVideoType = 1;
	public final static int recylceApkType = 2;
	public final static int cleanxwtitle_friend = 0;
	public final static int cleanwxtitle_nofile = 1;
	public final static int cleanwxtitle_cachelaji = 2;
	public final static int cleanwxtitle_updatefile = 3;
	public final static int cleanqqtitle_updatefile = 4;
	/**
	 * The eight SHOWTYPE codes take each value from 0 to 7 exactly once.
	 */
	public static final int SHOWTYPE_FILE = 3;
	public static final int SHOWTYPE_VIDEO = 1;
	public static final int SHOWTYPE_APK = 5;
	public static final int SHOWTYPE_ZIP = 7;
	public static final int SHOWTYPE_IMAGE = 0;
	public static final int SHOWTYPE_VOICE = 2;
	public static final int SHOWTYPE_EMOJE = 4;
	public static final int count = 3;
	public static final int SHOWTYPE_DOWNLOAD = 6;
	public static final int appcompletoType = 0;
	public final static int appSizeCompleTo = 0;
	public final static int appUpdateTimeCompleTo = 1;
	public static boolean SCANNERISLOADING = true;
	public static boolean FILEEDITMODLE = false;
	private static long size;
	/**
	 * This receive-byte baseline is captured at class initialization and replaced by every
	 * getNetSpeed call.
	 */
	public static long total_data = TrafficStats.getTotalRxBytes();//获取总的接受字节数，包含Mobile和WiFi等
	public static long upload_data = TrafficStats.getTotalTxBytes();//总的发送字节数，包含Mobile和WiFi等


	/**
	 * Creates the folder and any missing parents when it is absent. The returned absolute path has
	 * no trailing slash, because File drops it.
	 */
	public static String getAppBackUpsPath() {
		File file = new File(appbackupsPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * Takes milliseconds and drops the sub-second part. Hours appear only when non-zero, and
	 * minutes appear whenever hours or minutes are non-zero. For example, 3,725,000 ms gives
	 * 1小时2分钟5秒, 3,600,000 gives 1小时0分钟0秒 and 5,400 gives 5秒.
	 */
	public static String getTimeFromInt(long time) {
		time = time / 1000;
		String timeStrs = "";
		long hours = time / 3600;
		long mimute = (time % 3600) / 60;
		long second = time % 60;
		if (hours != 0) {
			timeStrs += hours + "小时";
		}
		if (hours != 0 || mimute != 0) {
			timeStrs += mimute + "分钟";
		}
		timeStrs += second + "秒";
		return timeStrs;
	}


	/**
	 * Walks every installed package and returns on the first exact match with WXPACKAGENAME.
	 */
	public static boolean haiHaveWxApp(Context mContext) {
		PackageManager packageManager = mContext.getPackageManager();
		List<PackageInfo> packageInfos = packageManager
				.getInstalledPackages(0);
		if (packageInfos != null) {
			for (int index = 0; index < packageInfos.size(); index++) {
				PackageInfo mInfo = packageInfos.get(index);
				if (AllFilePathUtils.WXPACKAGENAME.equals(mInfo.packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Picks the largest binary unit the value reaches and prints one decimal through the "###.0"
	 * pattern. For example, 1536 gives 1.5KB, 1,048,576 gives 1.0MB and 1023 gives 1023B, while
	 * zero or a negative value gives 0B.
	 */
	public static String appByteForStringData(long byteLength) {
		StringBuilder sizestr = new StringBuilder();
		DecimalFormat formatter = new DecimalFormat( "###.0");
		if (byteLength >= 1024d * 1024d * 1024d) {//GB
			sizestr.append(formatter.format(byteLength / (1024d * 1024d * 1024d)));
			sizestr.append("GB");
		}else if (byteLength >= 1024 * 1024) {//MB
			sizestr.append(formatter.format(byteLength / (1024d * 1024d)));
			sizestr.append("MB");
		}else if (byteLength >= 1024) {//KB
			sizestr.append(formatter.format(byteLength / 1024d));
			sizestr.append("KB");
		}else if (byteLength < 1024) {//B
			if (byteLength <= 0) {
				sizestr.append("0B");
			} else {
				sizestr.append((int) byteLength).append("B");
			}
		}
		return sizestr.toString();
	}

	/**
	 * Maps a RAM text such as "3.7GB" or "768MB" onto a marketed size. 3.7 falls in the 2–4 band
	 * and gives 4GB, 1.5 gives 2GB, and an exact boundary such as 2 takes the earlier band. A GB
	 * value under 1 matches no band and gives an empty string. MB values of 512 or more give 1GB,
	 * and smaller ones give 512MB. Null input, text with neither unit (substring with index -1) or
	 * an unparsable number is caught and yields an empty string.
	 */
	public static String showRunRamDataForTotalSize(String data) {
		String DataSize = "";
		try {
			String[] sizes = {"1GB", "2GB", "4GB", "6GB", "8GB", "12GB", "16GB", "32GB"};
			if (data.contains("GB")) {
				float Data = Float.parseFloat(data.substring(0, data.indexOf("GB")));
				if (Data >= 1 && Data <= 2) {
					DataSize = sizes[1];
				} else if (Data >= 2 && Data <= 4) {
					DataSize = sizes[2];
				} else if (Data >= 4 && Data <= 6) {
					DataSize = sizes[3];
				} else if (Data >= 6 && Data <= 8) {
					DataSize = sizes[4];
				} else if (Data >= 8 && Data <= 12) {
					DataSize = sizes[5];
				} else if (Data >= 12 && Data <= 16) {
					DataSize = sizes[6];
				} else if (Data >= 16) {
					DataSize = sizes[7];
				}
			} else {
				float Data = Float.parseFloat(data.substring(0, data.indexOf("MB")));
				if (Data >= 512) {
					DataSize = sizes[0];
				} else {
					DataSize = "512MB";
				}
			}
		} catch (Exception e) {
		}
		return DataSize;
	}

	/**
	 * Maps a storage text onto a marketed size. Anything up to 2GB gives 1GB, 3GB gives 2GB, 6GB
	 * gives 8GB, 57.3GB gives 64GB, exactly 512GB gives 512GB, and anything above 512GB gives 1T.
	 * For MB text, 128–256 gives 256MB and every other value gives 128MB. Text with no unit
	 * returns an empty string without throwing, and an unparsable number is caught the same way.
	 */
	public static String showSdCardDataForTotalSize(String data) {
		String DataSize = "";
		try {
			String[] sizes = {"1GB", "2GB", "8GB", "16GB", "32GB", "64GB", "128GB", "256GB", "512GB", "1T"};
			if (data.contains("GB")) {
				float Data = Float.parseFloat(data.substring(0, data.indexOf("GB")));
				if (Data <= 2) {
					DataSize = sizes[0];
				} else if (Data >= 2 && Data <= 4) {
					DataSize = sizes[1];
				} else if (Data >= 4 && Data <= 8) {
					DataSize = sizes[2];
				} else if (Data >= 8 && Data <= 16) {
					DataSize = sizes[3];
				} else if (Data >= 16 && Data <= 32) {
					DataSize = sizes[4];
				} else if (Data >= 32 && Data <= 64) {
					DataSize = sizes[5];
				} else if (Data >= 64 && Data <= 128) {
					DataSize = sizes[6];
				} else if (Data >= 128 && Data <= 256) {
					DataSize = sizes[7];
				} else if (Data >= 256 && Data <= 512) {
					DataSize = sizes[8];
				} else if (Data >= 512) {
					DataSize = sizes[9];
				}
			} else if (data.contains("MB")) {
				float Data = Float.parseFloat(data.substring(0, data.indexOf("MB")));
				if (Data >= 128 && Data <= 256) {
					DataSize = "256MB";
				} else {
					DataSize = "128MB";
				}
			}
		} catch (Exception e) {
		}
		return DataSize;
	}

	/**
	 * Returns the number in the unit appByteForStringData would pick, without the unit text: 1536
	 * gives 1.5 and 3,221,225,472 gives 3.0. Values below 1024, negatives included, come back
	 * unchanged. The argument is also stored in the static size field.
	 */
	public static double getDoubleData(long alldataSize) {
		size = alldataSize;
		double newSize;
		if (size>=1024d*1024d*1024d) {// GB
			newSize = alldataSize / (1024d * 1024d * 1024d);
		} else if (size >= 1024d * 1024d) {// MB
			newSize = alldataSize / (1024d * 1024d);
        } else if (size >= 1024d) {//KB
			newSize = alldataSize / 1024d;
        } else {
			newSize = size;
        }
		return newSize;
	}

	/**
	 * Returns the received bytes since the previous call, or since class initialization, divided
	 * by 3, and then moves the baseline. The counter is read twice, so bytes that arrive between
	 * the two reads fall into neither interval.
	 */
	public static long getNetSpeed() {
		long download_data = TrafficStats.getTotalRxBytes()-total_data;
		total_data = TrafficStats.getTotalRxBytes();
		return download_data / 3;
	}

	/**
	 * Works like getNetSpeed but for transmitted bytes, with its own baseline in upload_data.
	 */
	public static long getNetSpeed_load() {
		long upload_bytes = TrafficStats.getTotalTxBytes()-upload_data;
		upload_data = TrafficStats.getTotalTxBytes();
		return upload_bytes / 3;
	}

	private static long lastTotalRxBytes = 0;
	private static long lastTimeStamp = 0;
	/**
	 * Returns true only when an active network exists and its type is Wi-Fi. With no active
	 * network, the result is false.
	 */
	public static boolean isWifi(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager)
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo=connectivityManager.getActiveNetworkInfo();
		if (networkInfo!=null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI){
			return true;
		}
		return false;
	}
}
