/*
 * Static helpers that each build an explicit Intent for one activity, attach extras under fixed
 * keys and start it from the given context. Each receiving activity must read the same keys with
 * the same extra types. No intent flags are added, so when the context is an activity, the new
 * screen joins that activity's task.
 */
package com.garlara.emojipro.launcher;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garlara.emojipro.activity.EditPrevViewActivity;
import com.garlara.emojipro.activity.GifEditActivity;
import com.garlara.emojipro.activity.GifGeneryActivity;
import com.garlara.emojipro.activity.GifPrevEditActivity;
import com.garlara.emojipro.activity.GifPrevViewActivity;
import com.garlara.emojipro.activity.MainActivity;
import com.garlara.emojipro.activity.MyPicEditActivity;
import com.garlara.emojipro.activity.NormalWebActivity;

import java.io.File;
import java.util.ArrayList;

public class ActivityLauncher {

    /**
     * Passes the ordered frame paths as a string ArrayList, one delay value for the whole GIF, and
     * the source file name.
     */
    public static void startGifEdit(Context context, ArrayList<String> files,int delay,String name){
        Intent intent = new Intent(context, GifEditActivity.class);
        intent.putStringArrayListExtra("giffile",files);
        intent.putExtra("gifdelay",delay);
        intent.putExtra("file_name",name);
        context.startActivity(intent);
    }

    public static void startGifGenery(Context context, ArrayList<String> files){
        Intent intent = new Intent(context, GifGeneryActivity.class);
        // putExtra with an ArrayList stores it as a Serializable, unlike putStringArrayListExtra
        // in startGifEdit, so the receiver must read it as a Serializable.
        intent.putExtra("gifphoto",files);
        context.startActivity(intent);
    }

    public static void startGifPrevEdit(Context context,String file){
        Intent intent = new Intent(context, GifPrevEditActivity.class);
        // Reuses the "giffile" key from startGifEdit, but here the value is a single path string.
        intent.putExtra("giffile",file);
        context.startActivity(intent);
    }

    public static void startGifPrevView(Context context,String file){
        Intent intent = new Intent(context, GifPrevViewActivity.class);
        // Same "prev_path" key as startEditPrevView, holding a file path string.
        intent.putExtra("prev_path",file);
        context.startActivity(intent);
    }

    public static void startMain(Context context){
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    public static void startPicEdit(Context context, File file){
        // Uri.fromFile gives a file: scheme URI, passed as a Parcelable under "image_uri".
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(context, MyPicEditActivity.class);
        intent.putExtra("image_uri",uri);
        context.startActivity(intent);
    }

    public static void startWeb(Context context, String title, String url){
        Intent intent = new Intent(context, NormalWebActivity.class);
        intent.putExtra("title",title);
        // The link is stored under "weblink" and the screen title under "title".
        intent.putExtra("weblink",url);
        context.startActivity(intent);
    }

    public static void startEditPrevView(Context context,String file){
        Intent intent = new Intent(context, EditPrevViewActivity.class);
        // Same "prev_path" key as startGifPrevView, for the still-image preview screen.
        intent.putExtra("prev_path",file);
        context.startActivity(intent);
    }

}
