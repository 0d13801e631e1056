/*
 * Creates one static InputConfig the first time any static accessor is called, and that creation
 * immediately reads build info and core versions from native code. Later calls read the cached
 * fields without going native again. Build features are flags set when a name appears as a
 * substring of the build info string. Core versions are parsed from a colon-separated list of
 * name=version entries. The device language list is fetched once into a map in which each id is
 * both key and value.
 */
package com.ixnotec.xt9.input;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

public final class NativeConfigInput {

	
	/**
	 * Null until the first accessor call; after that, every accessor shares this one instance.
	 */
	private static InputConfig mConfigInput;
	
	/**
	 * Every public accessor calls this first, so they can be used in any order without separate
	 * setup.
	 */
	private static void createConfiInput(){
		if(mConfigInput == null){
			mConfigInput = new InputConfig();
			mConfigInput.getBuildInfo();
			mConfigInput.getCoverVersions();
		}
	}
	
	/**
	 * pConfigFile only matters on the first call, because later calls return the cached map
	 * whatever path they pass.
	 */
	public static Map<Integer, Integer> getAvailableLanguagesOnDevice(String pConfigFile){
		createConfiInput();
		return mConfigInput.getAvailableLanguagesOnDevice(pConfigFile);
	}
	
	/**
	 * Each version field stays null when the native list has no entry with the matching name.
	 */
	public static String getT9TraceVersion(){
		createConfiInput();
		return mConfigInput.mT9TraceCoreVersion;
	}
	
	public static String getXT9CoreVersion(){
		createConfiInput();
		return mConfigInput.mXT9CoreVersion;
	}
	
	public static String getT9WriteAlphaCoreVersion(){
		createConfiInput();
		return mConfigInput.mT9WriteAlphaCoreVersion;
	}
	
	public static String getT9WriteChineseCoreVersion(){
		createConfiInput();
		return mConfigInput.mT9WriteChineseCoreVersion;
	}
	
	public static boolean isWriteAlphaBuildEnabled(){
		createConfiInput();
		return mConfigInput.isWriteAlphaBuildEnabled();
	}
	
	public static boolean isWriteChineseBuildEnabled(){
		createConfiInput();
		return mConfigInput.isWriteChineseBuildEnabled();
	}
	
	public static boolean isChineseTraceEnabled(){
		createConfiInput();
		return mConfigInput.isChineseTraceEnabled();
	}
	
	public static boolean isChineseInputBuildEnabled(){
		createConfiInput();
		return mConfigInput.isChineseInputBuildEnabled();
	}
	
	public static boolean isTraceBuildEnabled(){
		createConfiInput();
		return mConfigInput.isTraceBuildEnabled();
	}


	public static native String xt9input_config_getCoreVersions();
	public static native String xt9input_config_getBuildInfo();
	public static native int xt9input_config_getLanguagesOnDevice(int languages[], int numLanguages, String pConfigFile);


	public static class InputConfig extends Input{

		private Map<Integer, Integer> mAvailableLanguagesOnDevice;

		// XT9 core versions strings
		private String mXT9CoreVersion;
		private String mT9TraceCoreVersion;
		private String mT9WriteAlphaCoreVersion;
		private String mT9WriteChineseCoreVersion;
		
		private String mCoreVersionStrings;
		private String mBuildInfo;
		private boolean mTraceBuildEnabled;
		private boolean mChineseInputEnabled;
		private boolean mWriteAlphaBuildEnabled;
		private boolean mWriteChineseBuildEnabled;
		private boolean mChineseTraceBuildEnabled;
		
		/**
		 * The getBuildInfo call only does work the first time, because afterwards mBuildInfo is
		 * non-null.
		 */
		private boolean isTraceBuildEnabled(){
			getBuildInfo();
			return mTraceBuildEnabled;
		}
		
		private boolean isChineseInputBuildEnabled(){
			getBuildInfo();
			return mChineseInputEnabled;
		}
		
		private boolean isWriteChineseBuildEnabled(){
			getBuildInfo();
			return mWriteChineseBuildEnabled;
		}
		
		private boolean isChineseTraceEnabled(){
			getBuildInfo();
			return mChineseTraceBuildEnabled;
		}

		private boolean isWriteAlphaBuildEnabled(){
			getBuildInfo();
			return mWriteAlphaBuildEnabled;
		}
		
		
		/**
		 * Given "xt9core_version=A:t9trace_version=B", the tokens are split at ':' and then at the
		 * first '='. The name selects a field, and unknown names are ignored.
		 */
		private void getCoverVersions(){
			if(mCoreVersionStrings == null){
				mCoreVersionStrings = xt9input_config_getCoreVersions();

				if(mCoreVersionStrings != null){
					// entries look like "name=version", separated by ':'
					StringTokenizer cores  = new StringTokenizer(mCoreVersionStrings, ":");
					while( cores.hasMoreTokens()){
						try{
							String elem = cores.nextToken();
							int equalsign = elem.indexOf('=');
							String coreName = elem.substring(0, equalsign);
							String coreVersion = elem.substring(equalsign+1);

							if( coreName.equals("xt9core_version")){
								mXT9CoreVersion = coreVersion;
							}else if( coreName.equals("t9trace_version")){
								mT9TraceCoreVersion = coreVersion;
							}else if( coreName.equals("t9write_alpha_version")){
								mT9WriteAlphaCoreVersion = coreVersion; 
							}else if( coreName.equals("t9write_chinese_version")){
								mT9WriteChineseCoreVersion = coreVersion;
							}
						} catch (NumberFormatException | IndexOutOfBoundsException e)
						{
							Log.e("xt9input", "Error parsing keycodes "+mCoreVersionStrings);
						}
					}
				}
			}
		}
		

		private void getBuildInfo(){
			if(mBuildInfo == null){
				// A null result is replaced by an empty string so the native call is not retried,
				// and every build flag stays false.
				mBuildInfo = xt9input_config_getBuildInfo();

				if(mBuildInfo != null){
					// Matching is by substring, so "trace:" is also found inside "chinese_trace:".
					mTraceBuildEnabled = mBuildInfo.contains("trace:");
					mChineseInputEnabled =  mBuildInfo.contains("chinese_input:");
					mWriteAlphaBuildEnabled = mBuildInfo.contains("write_alpha:");
					mWriteChineseBuildEnabled = mBuildInfo.contains("write_chinese:"); 
					mChineseTraceBuildEnabled = mBuildInfo.contains("chinese_trace:"); 
					
				}else{
					mBuildInfo = new String();
					Log.e(this.toString(), "FAILED to get XT9 Build Info ");
				}
			}
		}

		private Map<Integer, Integer>getAvailableLanguagesOnDevice(String pConfigFile){

			if(mAvailableLanguagesOnDevice == null){
				mAvailableLanguagesOnDevice = new HashMap<Integer, Integer>();

				// The native call is given a 64-slot array and told its capacity, and it returns
				// how many ids it filled; a count of zero or less leaves the map empty.
				int[] languages = new int[64];
				int numLang = xt9input_config_getLanguagesOnDevice( languages, 64, pConfigFile);

				for(int i = 0; i < numLang; i++){
					// The id is stored as both key and value, so the map serves as a lookup of
					// which languages are present.
					mAvailableLanguagesOnDevice.put(languages[i], languages[i]);
				}
			}

			// The same map instance is returned on every call.
			return mAvailableLanguagesOnDevice;
		}
	}
}
