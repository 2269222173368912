/*
 * Shares one static list of installed package names, left null until something sets it.
 */
package com.raldalix.ad.extend.che.data;

import java.util.List;

public class DataManager {
	/** 已安装的应用包名，null 时不上报 */
	public static List<String> installedPackages = null;
}
