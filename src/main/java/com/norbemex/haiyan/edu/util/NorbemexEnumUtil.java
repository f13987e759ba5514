/*
 * Groups the app's enums, each pairing a constant with a string that toString returns, so callers
 * can put that string into configs, requests or labels; ConfigType and CacheListType can also turn
 * a string back into a constant.
 */
package com.norbemex.haiyan.edu.util;

/** 此类为枚举类型的定义类
 *<p>
 *包 名: com.norbemex.haiyan.edu.util
 */
public class NorbemexEnumUtil {
	public enum ConfigType {
		Using("using"), Testing("testing"), DemoUnDevelop("demo_un_develop");
		
		private String value = "";
		ConfigType(String value) {
			this.value = value;
	    }
		/**
		 * Matches by exact, case-sensitive string and falls back to Using, so "testing" gives
		 * Testing while "demo_un_develop", "Using" or any other text gives Using; a null value
		 * throws NullPointerException.
		 */
		public static ConfigType fromString(String value) {
			ConfigType type = ConfigType.Using;
			if (value.equals(Using.toString())) {
				type = ConfigType.Using;
			} else if (value.equals(Testing.toString())) {
				type = ConfigType.Testing;
			}
			return type;
	    }
		public String toString() {
			return this.value;
	    }
	}

	public enum CacheListType {
		None("none"), Notice("notice"), EduSubject("edu_subject"), ClassAlbum("class_album"), SelfAlbum("self_album");

		private String value = "";

		CacheListType(String value) {
			this.value = value;
		}

		/**
		 * Only "notice" and "edu_subject" are matched; "class_album", "self_album" and any other
		 * string give None, and null throws NullPointerException.
		 */
		public static CacheListType fromString(String value) {
			CacheListType type = CacheListType.None;
			if (value.equals(Notice.toString())) {
				type = CacheListType.Notice;
			} else if (value.equals(EduSubject.toString())) {
				type = CacheListType.EduSubject;
			}
			return type;
		}

		public String toString() {
			return this.value;
		}
	}

	public enum SpinnerUnit {
		/**
		 * None and Sizes both print as an empty string, so toString alone can't tell them apart.
		 */
		None(""), Seconds("秒"), Hours("小时"), Times("次"), Counts("个"), Bytes("字节"), DBm("dBm"), Sizes(""), Days(
				"天");

		private String value = "";

		SpinnerUnit(String value) {
			this.value = value;
		}

		public String toString() {
			return this.value;
		}
	}

	public enum ListViewStyle {
		ListView("listview"), ImageText("imagetext"), ForumList("forum_list"), ForumDetail("forum_detail");

		private String value = "";

		ListViewStyle(String value) {
			this.value = value;
		}

		public String toString() {
			return this.value;
		}
	}

	public enum TransCode {
		/**
		 * BookOrderSubmit's string, unlike the others, doesn't follow its constant name.
		 */
		ShakeOver("shake_over"), AppStartup("app_startup"), AppExit("app_exit"), UIShow("ui_show"), H5Show(
				"h5_show"), UserLogin("user_login"), UserLogout("user_logout"), UserInfoGet("user_info_get"), UserInfoSet(
				"user_info_set"), UserAccountInfoGet("user_account_info_get"), BookOrderSubmit(
				"hyan_emall_create_order");

		private String value = "";

		TransCode(String value) {
			this.value = value;
		}

		public String toString() {
			return this.value;
		}
	}

	public enum UpgradeStyle {
		None("none"), Force("force"), Prompt("prompt");

		private String value = "";

		UpgradeStyle(String value) {
			this.value = value;
		}

		public String toString() {
			return this.value;
		}
	}
	
	public enum UserRole {
		None("none"), Parent("parent"), Teacher("teacher");

		private String value = "";

		UserRole(String value) {
			this.value = value;
		}

		public String toString() {
			return this.value;
		}
	}
}
