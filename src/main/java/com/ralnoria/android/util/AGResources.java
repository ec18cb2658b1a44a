/*
 * Singleton that picks a screen-size bucket from the display, derives drawing scale factors for
 * it, and opens asset files with a fallback from that bucket toward smaller ones. setScreenSize
 * must run before any file is opened. It fixes the bucket and the rates, stores the scheme in a
 * static field, and on its first call lists the assets once into the sets that getInputStream
 * checks. Under the folder scheme each bucket has its own directory under res; under the suffix
 * scheme one res directory holds names tagged with a size suffix. getJSONFile and the addSuffix
 * helpers build on that lookup.
 */
package com.ralnoria.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AGResources{

	public enum TransplantScheme{
		TRANSPLANT_SCHEME_FOLDER,
		TRANSPLANT_SCHEME_SUFFIX,
	}
	
	public Resources res;
	public Context context;
	public Activity activity;
	private boolean isHorizon;
	
	private int screenSize;
	public static final int SCREEN_SIZE_240_320 = 0;
	public static final int SCREEN_SIZE_320_480 = 1;
	public static final int SCREEN_SIZE_480_800 = 2;
	public static final int SCREEN_SIZE_480_854 = 3;
	public static final int SCREEN_SIZE_540_960 = 4;
	public static final int SCREEN_SIZE_640_960 = 5;
	public static final int SCREEN_SIZE_720_1280 = 6;
	
	AssetManager assetManager;
	/**
	 * Indexed by the SCREEN_SIZE constants. SCREEN_SIZE_SUFFIX has an extra empty entry first, so
	 * its index is the constant plus one, and index 0 means a name with no suffix.
	 */
	static final String[] PATH_SCREEN_SIZE={"res/240_320","res/320_480","res/480_800", "res/480_854","res/540_960","res/640_960","res/720_1280"};
	static final String[] SCREEN_SIZE_SUFFIX={"","_240_320","_320_480","_480_800", "_480_854","_540_960","_640_960","_720_1280"};
	private HashSet<String> resList;
	private HashSet<String>[] resListInMyScreenSizePath;
	/**
	 * Static, so one scheme is shared by all lookups; setScreenSize overwrites it with its
	 * argument.
	 */
	private static TransplantScheme transplantSheme = TransplantScheme.TRANSPLANT_SCHEME_FOLDER; 
	
	/**
	 * Each rate table is indexed by the SCREEN_SIZE constant chosen in setScreenSize.
	 */
	private static float[] SCALE_SHORT_EDGE_RATE					={0.5f, 0.6667f, 1.0f, 1.0f,     1.125f,  1.3333f, 1.5f};
	private static float[] SCALE_LONG_EDGE_RATE					={0.3747f, 0.5621f, 0.9368f, 1.0f,     1.1241f, 1.1241f, 1.4988f};
	private static float[] SCALE_SHORT_EDGE_RATE_FROM_320_480	={0.75f, 1.0f, 1.5f, 1.5f,     1.6875f,  2f, 2.25f};
	private static float[] SCALE_LONG_EDGE_RATE_FROM_320_480		={0.6666f,  1.0000f, 1.6666f, 1.7781f,     2f, 2f, 2.6666f};
	
	public float scaleHorizonRate,scaleVerticalRate;
	public float scaleHorizonRate_320_480,scaleVerticalRate_320_480;//画像が320*480で書かれた場合の、本当の画面サイズに対しての倍率

	private static AGResources instance;
	
	public static AGResources instance(){
		if(instance == null){
			instance = new AGResources();
		}
		return instance;
	}
	
	public static void setTransplantScheme(TransplantScheme transplantScheme){
		transplantSheme = transplantScheme;
	}
	
	public void setScreenSize(Activity activity,DisplayMetrics dm,boolean isHorizon,TransplantScheme transplantScheme){
		this.isHorizon = isHorizon;
		int longSide,shortSide;
		if(isHorizon){
			longSide = dm.widthPixels;
			shortSide = dm.heightPixels; 
		}else{
			longSide = dm.heightPixels; 
			shortSide = dm.widthPixels;
		}

		// The long side alone picks the bucket, except near 960, where a short side of 600 or more
		// picks 640_960. A 1280x720 landscape screen gives 720_1280, and a 960x540 one gives
		// 540_960. Long sides above 1300 are only logged and keep the previous bucket, which is 0
		// on the first call.
		if(longSide <=320){
			screenSize = SCREEN_SIZE_240_320;
		}else if(longSide <=480){
			screenSize = SCREEN_SIZE_320_480;
		}else if(longSide <=820){
			screenSize = SCREEN_SIZE_480_800;
		}else if(longSide <=870){
			screenSize = SCREEN_SIZE_480_854;
		}else if(longSide <=970){
			if(shortSide<600){
				screenSize = SCREEN_SIZE_540_960;
			}else{
				screenSize = SCREEN_SIZE_640_960;
			}
		}else if(longSide <=1300){
			screenSize = SCREEN_SIZE_720_1280;
		}else{
			Log.e(getClass().getSimpleName(),"分辨率不支持！"+ dm.widthPixels+"*"+dm.heightPixels);
		}

		this.activity = activity;
		
		setScaleRate();
		
		setTransplantScheme(transplantScheme);
		// The asset lists are built only on the first call. Later calls update the bucket, the
		// rates and the static scheme but keep the lists of the first scheme. An IOException may
		// leave those lists incomplete.
		if(assetManager == null){
			assetManager = activity.getResources().getAssets();
			try{
				switch(transplantScheme){
				case TRANSPLANT_SCHEME_FOLDER:
					initResListOfFolders();
					break;
				case TRANSPLANT_SCHEME_SUFFIX:
					initResListOfSuffix();
					break;
				}
			}catch(IOException ioe){
				ioe.printStackTrace();
			}
		}
	}
	
	private void initResListOfFolders() throws IOException{
		resListInMyScreenSizePath = new HashSet[PATH_SCREEN_SIZE.length];
		for(int i=0; i<resListInMyScreenSizePath.length; i++){
			resListInMyScreenSizePath[i]=new HashSet<String>();
			String[] lists = assetManager.list(PATH_SCREEN_SIZE[i]);
			for(int j=0; j<lists.length; j++){
				resListInMyScreenSizePath[i].add(lists[j]);
			}
		}
	}
	
	private void initResListOfSuffix() throws IOException{
		resList=new HashSet<String>();
		String[] lists = assetManager.list("res");
		for(int j=0; j<lists.length; j++){
			resList.add(lists[j]);
		}
		
	}
	
	public int getScreenSize(){
		return screenSize;
	}
	
	private void setScaleRate(){
		// In landscape the long-edge table drives the horizontal rate; in portrait it drives the
		// vertical one.
		if(isHorizon){
			scaleHorizonRate = SCALE_LONG_EDGE_RATE[screenSize];
			scaleVerticalRate = SCALE_SHORT_EDGE_RATE[screenSize];
			scaleHorizonRate_320_480 = SCALE_LONG_EDGE_RATE_FROM_320_480[screenSize];
			scaleVerticalRate_320_480 = SCALE_SHORT_EDGE_RATE_FROM_320_480[screenSize];
		}else{
			scaleHorizonRate = SCALE_SHORT_EDGE_RATE[screenSize];
			scaleVerticalRate = SCALE_LONG_EDGE_RATE[screenSize];
			scaleHorizonRate_320_480 = SCALE_SHORT_EDGE_RATE_FROM_320_480[screenSize];
			scaleVerticalRate_320_480 = SCALE_LONG_EDGE_RATE_FROM_320_480[screenSize];
		}
	}
	
	public void setSpriteXClipRate(float rate){
		// Writes a static field of SpriteX, so the rate applies globally rather than to this
		// instance.
		SpriteX.scaleRate = rate;
	}
    
    /**
     * ファイルをJSONObjectに転換する
     */
    public JSONObject getJSONFile(String fileName){
		try {
			// Lines are joined without line breaks. Any failure, including a missing file whose
			// stream is null, is printed and yields null.
			BufferedReader br = new BufferedReader(new InputStreamReader(getInputStream(fileName),"utf-8"));
			
			StringBuffer sjson = new StringBuffer();
	        String rs;  
	        while((rs = br.readLine())!=null){  
	        	sjson.append(rs);
	        }  
	        
	        br.close();  
			return new JSONObject(sjson.toString());
		} catch (UnsupportedEncodingException e){
			e.printStackTrace();
		}
		catch (IOException e) {
			
			e.printStackTrace();
		}
		catch (JSONException e) {
			e.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
    }

    public void setRes(Resources res,Context context){
    	this.res = res;
    	this.context = context;
    }
    
    public InputStream getInputStream(String fileName)throws IOException{
    	InputStream inputStream = null;
    	
    	// Returns null when no variant exists; the caller owns the returned stream and must close
    	// it.
    	switch(transplantSheme){
    	case TRANSPLANT_SCHEME_FOLDER:
    		inputStream = getInputStreamOfTransplantShemeFolder(fileName);
    		break;
    	case TRANSPLANT_SCHEME_SUFFIX:
    		inputStream = getInputStreamOfTransplantShemeSuffix(fileName);
    		break;
    	default:
    		Log.e("AGResources","找不到文件!|"+fileName);
    		break;
    	}

    	return inputStream;
    }
    
    private InputStream getInputStreamOfTransplantShemeFolder(String fileName)throws IOException{
    	InputStream inputStream = null;
    	// Needs the per-folder lists built by setScreenSize with the folder scheme. It searches
    	// from the current bucket down to the smallest: on a 480_854 screen, a file missing from
    	// res/480_854 is taken from res/480_800, then res/320_480, then res/240_320.
    	int s = screenSize;
    	for(;s>=0; s--){
    		if(resListInMyScreenSizePath[s].contains(fileName)){
        		inputStream = assetManager.open(PATH_SCREEN_SIZE[s]+"/"+fileName);
        		break;
        	}
    	}
    	
    	if(inputStream == null){
    		Log.e("AGResources","找不到文件!|"+fileName);
    	}

    	return inputStream;
    }
    
    private InputStream getInputStreamOfTransplantShemeSuffix(String fileName)throws IOException{
    	InputStream inputStream = null;
    	// Starts at this bucket's suffix and ends at index 0, the bare name. For bg.png on a
    	// 480_800 screen it tries bg_480_800.png, then bg_320_480.png, then bg_240_320.png, then
    	// bg.png.
    	int s = screenSize+1;//多找一个
    	String fileNameWithScreenSize = fileName;
    	
    	for(;s>=0; s--){
    		// Only the parts before and after the first dot go into the tagged name; a name
    		// without a dot gets the suffix and then .png.
    		if(fileName.contains(".")){
    			String[] fileNameParts = fileName.split("\\.");
    			fileNameWithScreenSize = fileNameParts[0]+SCREEN_SIZE_SUFFIX[s]+"."+fileNameParts[1];
    		}else{
    			fileNameWithScreenSize = fileName+SCREEN_SIZE_SUFFIX[s];
    			fileNameWithScreenSize = addSuffixOfPngFileName(fileNameWithScreenSize);
    		}
    		
    		if(resList.contains(fileNameWithScreenSize)){
        		inputStream = assetManager.open("res/"+fileNameWithScreenSize);
        		break;
        	}
    	}
    	
    	if(inputStream == null){
    		Log.e("AGResources","找不到文件!|"+fileName);
    	}

    	return inputStream;
    }
    
    public String addSuffixOfSpriteFileName(String fileName){
    	// A name containing any dot is returned unchanged even if its extension differs, so
    	// map.txt stays map.txt.
    	return fileName.indexOf('.')==-1?fileName+".sprite":fileName;
    }
    
    public String addSuffixOfPngFileName(String fileName){
    	return fileName.indexOf('.')==-1?fileName+".png":fileName;
    }
    
    public String addSuffixOfJpgFileName(String fileName){
    	return fileName.indexOf('.')==-1?fileName+".jpg":fileName;
    }
    
    public String addSuffixOfTalkFileName(String fileName){
    	return fileName.indexOf('.')==-1?fileName+".talk":fileName;
    }
    
    public String addSuffixOfInfoFileName(String fileName){
    	return fileName.indexOf('.')==-1?fileName+".info":fileName;
    }
    
    public String addSuffixOfMapFileName(String fileName){
    	return fileName.indexOf('.')==-1?fileName+".map":fileName;
    }

}
