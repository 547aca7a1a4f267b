/*
 * Supplies the pictures of a leak record with their bitmaps attached, either by first fetching the
 * picture list from ProxyService or by working on a list the caller already holds. The two
 * constructors set invokeService, and run dispatches on it to getLeakPics or the no-argument
 * loadBitmap. Both paths post what=2 with the PicInfoList under LEAKDATA_KEY, or what=0 with a
 * "result" text. The static helpers keep one folder per guid under external storage: a picture's
 * file is decoded from there when present, and otherwise ProxyService.getBitmap gets the URL and
 * that file. LeakDeletePicThread reuses these helpers.
 */
package com.example.myThread;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.example.classes.PicInfo;
import com.example.classes.PicInfoList;
import com.example.classes.PicInfoResult;
import com.example.mytools.UtilTool;
import com.example.proxy.ProxyService;
import com.example.proxy.ServiceResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLEncoder;

public class LeakGetLeakPicsThread implements Runnable {
    private Handler handler;
    private String token;
    private String address = "";
    private String guid = "";
    public static final String LEAKDATA_KEY = "LeakData";
    /**
     * Set only by the list constructor; service mode takes its list from the reply instead.
     */
    private PicInfoList picList;
    /**
     * Chooses the path run takes: true after the address/token constructor, false after the list
     * constructor.
     */
    private boolean invokeService = false;

    /**
     * Local mode: no address or token is stored, so neither a service call nor token encoding
     * happens.
     */
    public LeakGetLeakPicsThread(String guid,PicInfoList picList,
            Handler _handler) {
        this.guid = guid;
        this.picList=picList;
        handler = _handler;
        invokeService=false;
    }

    /**
     * Service mode: the list is fetched with this address, token and guid, and guid also names the
     * cache folder.
     */
    public LeakGetLeakPicsThread(String address, String token, String guid,
            Handler _handler) {
        this.token = token;
        this.address = address;
        this.guid = guid;
        invokeService=true;
        handler = _handler;
        if (this.token.indexOf("+") != -1) {
            this.token=URLEncoder.encode(this.token);
        }
    }

    @Override
    public void run() {
        if(this.invokeService){
            this.getLeakPics();
        }else{
            this.loadBitmap();
        }
    }

    private void getLeakPics(){
        Message msg = handler.obtainMessage();
        msg.what = 0;
        try {
            ProxyService proxy = new ProxyService();
            ServiceResult r = proxy.GetLeakPics(this.address, this.token, this.guid);
            if (r.getOk()) {
                PicInfoResult data=new PicInfoResult(r.getStream());
                r.getStream().close();
                if (!data.getResult().equals("OK")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("result", data.getResult());
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } else {
                    // Bitmaps are attached to the fetched list before it is posted, using the
                    // folder named by this.guid.
                    loadBitmap(this.guid,data.getData());
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(LEAKDATA_KEY, data.getData());
                    msg.setData(bundle);
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            } else {
                Bundle bundle = new Bundle();
                bundle.putString("result", "连接服务器失败！" + r.getCode());
                msg.setData(bundle);
                handler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("result", "出现异常！" + e.getMessage());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Local mode: fills the caller's list in place and posts that same list object back with
     * what=2. An exception from the folder lookup or loading becomes what=0.
     */
    private void loadBitmap(){
        Message msg = handler.obtainMessage();
        msg.what = 0;
        try {
            loadBitmap(this.guid,this.picList);
            Bundle bundle = new Bundle();
            bundle.putSerializable(LEAKDATA_KEY, this.picList);
            msg.setData(bundle);
            msg.what = 2;
            handler.sendMessage(msg);
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("result", "出现异常！" + e.getMessage());
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds the external storage root plus "/" plus guid, and creates it with any parents when it
     * is missing or is not a directory. For example, guid "abc" gives <storage root>/abc.
     */
    public static File getFilePath(String guid) {
        String filePath = Environment.getExternalStorageDirectory()
                .getAbsolutePath();
        File path = new File(filePath + "/" + guid);
        if (!path.exists() || !path.isDirectory()) {
            path.mkdirs();
        }
        return path;
    }

    /**
     * Walks the list in order using the small image (isBigImage false) for each picture. The
     * folder is resolved once for the whole list. A null bitmap leaves that picture's current
     * bitmap untouched, so one missing image does not stop the rest.
     */
    public static void loadBitmap(String guid,PicInfoList picList) throws FileNotFoundException {
        File path = getFilePath(guid);
        for (int i = 0; i < picList.size(); i++) {
            PicInfo pic=picList.get(i);
            Bitmap map = loadBitmap(path,pic,false);
            if(map!=null){
                pic.setBitmap(map);
            }
        }
    }

    /**
     * Looks in the local folder for a file named after getImageURL(isBigImage). If it is absent,
     * ProxyService.getBitmap is given the URL and that file. If it exists, the file is decoded. A
     * file that disappears before opening yields null.
     */
    public static Bitmap loadBitmap(File path,PicInfo pic, boolean isBigImage){
        // A file saved under its upload name is renamed to its final file name
        String fullFileName=path + File.separator
                + UtilTool.getFileNameWithSuffix(pic.getUploadName());
        String newFileName=path + File.separator
                + UtilTool.getFileNameWithSuffix(pic.getFileName());
        File file=new File(fullFileName);
        File newfile=new File(newFileName);
        // The rename runs only when the final name is still free, so an existing final file is
        // never overwritten; when both names exist, the upload-named copy stays as it is.
        if(file.exists() && !newfile.exists()){
            file.renameTo(newfile);
        }

        // The name actually looked up is derived from the image URL for the requested size, so a
        // picture whose small and big URLs differ is cached as two separate files.
        fullFileName=path + File.separator
                + UtilTool.getFileNameWithSuffix(pic.getImageURL(isBigImage));
        File bitmapFile = new File(fullFileName);
        Bitmap bitMap;
        if (!bitmapFile.exists()) {
            // Cache miss: ProxyService.getBitmap receives both the URL and the target file, and
            // its return value is passed back as is.
            bitMap = ProxyService.getBitmap(pic.getImageURL(isBigImage),
                    bitmapFile);
        } else {
            FileInputStream fis;
            try {
                fis = new FileInputStream(bitmapFile);
                // decodeStream returns null for data it cannot decode, which the caller then sees
                // the same way as a missing image.
                bitMap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
                bitMap=null;
            }
        }
        return bitMap;
    }

    /**
     * Single-picture variant: it resolves the guid folder and loads the chosen size. A non-null
     * bitmap is stored on pic as a side effect, and the bitmap is returned, which may be null.
     */
    public static Bitmap loadBitmap(String guid,PicInfo pic, boolean isBigImage){
        File path=getFilePath(guid);
        Bitmap map = loadBitmap(path,pic,isBigImage);
        if(map!=null){
            pic.setBitmap(map);
        }
        return map;
    }
}
