/*
 * Downloads videos to local files in the background while showing progress in a notification.
 * startAction packs a video model and an action code into an intent. onStartCommand unpacks them,
 * and startDownload creates the target file, starts a MyDownloadTask and records it in a static
 * map keyed by video ID. Each task posts its notification before running, streams the bytes while
 * reporting progress every ten percent, then removes itself from the map, updates the notification
 * and tells listeners and receivers. Static helpers let other code query, fetch or cancel a task
 * by video ID, and onDestroy cancels every remaining task and deletes its file.
 */
package com.bramerel.gallery.hd.videoplayer.StaticDataUtisl;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.bramerel.gallery.hd.videoplayer.R;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.HashMap;

import org.apache.commons.io.IOUtils;

public class DownloadIntentService extends Service {
    /**
     * One static listener for all download starts; a new setter call replaces the previous one,
     * and it stays set across service instances.
     */
    private static OnDownloadingStartListener onDownloadingStartListener;
    /**
     * Lets bound clients reach this service instance through MyBinder.getService.
     */
    private final IBinder mBinder = new MyBinder();
    /**
     * Static so the static helpers and later service instances see the same entries; an entry
     * lives from startDownload until onPostExecute, cancelTask or onDestroy removes it.
     */
    private final static HashMap<String,MyDownloadTask> listRunningTask=new HashMap<>();
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * The action code travels to the task and, when nonzero, to the completion broadcast; an
     * intent without it reads as 0.
     */
    public static void startAction(Context context,ModelVideo videoModel,int action) {
        Intent intent = new Intent(context, DownloadIntentService.class);
        intent.putExtra("video_model",videoModel);
        intent.putExtra("action",action);
        context.startService(intent);
    }
    public static void setOnDownloadingStartListener(OnDownloadingStartListener onDownloadingStartListener) {
        DownloadIntentService.onDownloadingStartListener = onDownloadingStartListener;
    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed brings no intent, and nothing to resume.
        if (intent != null) {
            ModelVideo modelVideo= (ModelVideo) intent.getSerializableExtra("video_model");
            int action=intent.getIntExtra("action",0);
            startDownload(modelVideo,action);
        }
        return super.onStartCommand(intent, flags, startId);
    }
    @Override
    public IBinder onBind(Intent intent) {
        Log.d("service","onBind");
        return mBinder;
    }

    public static HashMap<String,MyDownloadTask> getDownloadingTasksMap(){
        return listRunningTask;
    }



    private void startDownload(ModelVideo modelVideo,int action){
        // The target file is named after the last path segment, so a path ending in /v/clip.mp4
        // gives clip.mp4; a null file from Utility.createFile drops the request without notice.
        final String fileName = modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/') + 1);
        File file = Utility.createFile(fileName);
        if (file != null) {
            Log.d("myVideo", modelVideo.getVideoPath());
            MyDownloadTask task=new MyDownloadTask(modelVideo,file,action);
            // execute comes before the map put, but onPostExecute is posted to this same main
            // thread, so the entry is always present before the task removes it.
            task.execute();
            listRunningTask.put(modelVideo.getVideoID(),task);
            if (onDownloadingStartListener != null)
                onDownloadingStartListener.onDownloadStart(modelVideo);
        }

    }

    /**
     * One download: notification setup on the main thread, byte copying in the background, and the
     * result handled back on the main thread.
     */
    public class MyDownloadTask extends AsyncTask<Void,Void,Exception>{
        private MyDownloadTask(ModelVideo modelVideo, File file,int action) {
            this.fileNameUrl=modelVideo.getVideoPath().substring(modelVideo.getVideoPath().lastIndexOf('/') + 1);
            this.file=file;
            this.modelVideo=modelVideo;
            this.action=action;
        }
        final File file;
        final String fileNameUrl;
        ModelVideo modelVideo;
        int downloaded=0;
        int action;
        /**
         * Set by outside code while the task runs; progress and finish calls reach it only once it
         * is set.
         */
        OnProgressDownloadInterface onProgressDownloadInterface;
        private NotificationManager mNotifyManager;
        private NotificationCompat.Builder mBuilder;
        public void setOnProgressDownloadInterface(OnProgressDownloadInterface onProgressDownloadInterface) {
            this.onProgressDownloadInterface = onProgressDownloadInterface;
        }

        /**
         * Notification ID, fixed in onPreExecute and used for every update of this download.
         */
        int id=0;
        boolean isCancel=false;
        /**
         * After cancel, AsyncTask calls this instead of onPostExecute, so a cancelled task neither
         * leaves the map nor updates its notification itself; cancelTask and onDestroy handle
         * both.
         */
        @Override
        protected void onCancelled() {
            isCancel=true;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
          try{
              // A numeric video ID doubles as the notification ID, which lets cancelTask recompute
              // it; otherwise the clock cast to int is used.
              id= Integer.parseInt(modelVideo.getVideoID());
          }catch (Exception e){
              id=(int)System.currentTimeMillis();
          }

            mNotifyManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // On Android O and later the channel must exist before notify, or the notification is
            // not shown.
            initChannels(mNotifyManager);
            mBuilder = new NotificationCompat.Builder(getApplicationContext(), "com.bramerel.gallery.hd.videoplayer.ANDROID");
            mBuilder.setContentTitle(file.getName())
                    .setContentText("Download in progress")
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                            R.mipmap.ic_launcher))
                    .setSmallIcon(R.mipmap.ic_launcher);
            // A 100-step bar starting at zero; ongoing keeps it from being swiped away while the
            // download runs.
            mBuilder.setProgress(100, 0, false);
            mBuilder.setOngoing(true);
            mNotifyManager.notify(id, mBuilder.build());
        }


        File getDownloadingFile(){
            return file;
        }
        int getNotificationId(){
            return id;
        }

        NotificationManager getNotifyManager() {
            return mNotifyManager;
        }

        NotificationCompat.Builder getBuilder() {
            return mBuilder;
        }

        @Override
        protected Exception doInBackground(Void... params) {
            InputStream input = null;
            OutputStream output = null;
            try {
                // Only the last segment is URL-decoded before the request, so a file segment
                // my%20clip.mp4 becomes my clip.mp4, while the directory part is used as given.
                String myUrl=modelVideo.getVideoPath().substring(0,modelVideo.getVideoPath().lastIndexOf("/"))+"/"+URLDecoder.decode(fileNameUrl,"UTF-8");
                Log.d("myUrlMain",myUrl);
                URL url = new URL(myUrl);
                URLConnection connection = url.openConnection();
                // Both limits are 20 seconds; a timeout throws and comes back as the failure
                // result.
                connection.setConnectTimeout(20000);
                connection.setReadTimeout(20000);
                connection.connect();
                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int lengthOfFile = connection.getContentLength();

                 // A cancel that arrives while connecting ends the task before any file data is
                 // written.
                 if(isCancelled()){
                     Log.d("myCancel","beforeInputStream");
                     return new Exception("Task cancel while downloading file");
                 }
                // download the file
                input = new BufferedInputStream(connection.getInputStream(),8192);


                output = new FileOutputStream(file);

                byte data[] = new byte[1024];

                long total = 0;
                int count;
                // Reads up to 1024 bytes at a time from the 8 KB buffer; a cancel seen between
                // reads returns an exception and leaves the partial file for the canceller to
                // delete.
                while ((count = input.read(data)) != -1) {
                    if(isCancelled()){
                        Log.d("myCancel","afterInputStream");
                        return new Exception("Task cancel while downloading file");
                    }

                    total += count;

                    // writing data to file
                    output.write(data, 0, count);

                    // update the notification and listener at every multiple of ten percent; with
                    // no length known, percent is -1 and nothing is reported
                    int percent=lengthOfFile>0?(int)(total*100/lengthOfFile):-1;
                    // A whole percent. For example, 3,000,000 of 10,000,000 bytes gives 30
                    // and notifies, while 3,100,000 gives 31 and is skipped. Several reads can
                    // land on the same multiple of ten.
                    if(percent%10==0){
                        mBuilder.setProgress(100, percent, false);
                        mNotifyManager.notify(id, mBuilder.build());
                        if(onProgressDownloadInterface!=null){
                            onProgressDownloadInterface.onProgress(percent);
                        }
                    }
                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // A null result is what onPostExecute treats as success.
                return null;
            }catch (Exception e){
                e.printStackTrace();
                // Errors are returned rather than thrown so onPostExecute takes the failed branch.
                return e;
            }finally {
                // Closes again quietly to cover the early returns and exceptions that skip the
                // explicit closes; closing an already closed stream does nothing.
                IOUtils.closeQuietly(output);
                IOUtils.closeQuietly(input);
            }
        }

        @Override
        protected void onPostExecute(Exception e) {
            super.onPostExecute(e);

            // Runs for success and failure alike, so isDownloadRunning turns false once the task
            // ends.
            listRunningTask.remove(modelVideo.getVideoID());
            if(e==null){
                Log.d("myReceiver", "OnpostExecute");
                Intent intent1 = new Intent(DownloadIntentService.this, NotificationClickReceiver.class);
                intent1.putExtra("action", action);
                intent1.putExtra("id", id);
                intent1.putExtra("file_name", file.getName());
                // The clock as request code keeps each completion's PendingIntent separate;
                // intents differing only in extras would otherwise match and, with flags 0, keep
                // the earlier extras.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(DownloadIntentService.this, (int) System.currentTimeMillis(), intent1, 0);

                // When the download is finished, updates the notification
                mBuilder.setContentText("Download complete");
                // Removes the progress bar
                mBuilder.setProgress(0, 0, false);
                mBuilder.setContentIntent(pendingIntent);
                mBuilder.setOngoing(false);
                mNotifyManager.notify(id, mBuilder.build());
                // Only downloads started with a nonzero action announce completion by broadcast,
                // carrying the action and file name.
                if(action!=0){
                    Intent intent = new Intent("com.full.screen.videostatus.complete");
                    intent.putExtra("action", action);
                    intent.putExtra("file_name", file.getName());
                    sendBroadcast(intent);
                }
            }else{
                mBuilder.setContentText("Failed Download");
                // Removes the progress bar
                mBuilder.setProgress(0, 0, false);
                mBuilder.setOngoing(false);
                mNotifyManager.notify(id, mBuilder.build());
                // A failed download leaves no partial file behind.
                if(file.exists())
                    file.delete();
            }
            // Called after success or failure, but not after a cancel, which skips onPostExecute.
            if(onProgressDownloadInterface!=null){
                onProgressDownloadInterface.onFinish();
            }
        }




    }

    public interface OnDownloadingStartListener {
        void onDownloadStart(ModelVideo modelVideo);
    }

    public class MyBinder extends Binder {

        /**
         * Package-private, so only code in this package can get the service from the binder.
         */
        DownloadIntentService getService() {
            // Return this service instance so clients can call its public methods
            return DownloadIntentService.this;
        }
    }
     public void initChannels(NotificationManager mNotifyManager) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This ID must match the one given to the builder in onPreExecute, or notifications
            // land in a channel that was never created.
            NotificationChannel notificationChannel = new NotificationChannel("com.bramerel.gallery.hd.videoplayer.ANDROID","Download", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("Video Download");
            mNotifyManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public void onDestroy() {
        Log.d("myService","onDestroyed");
        // Cancels each remaining task and deletes its partial file before clearing the map.
        if(!listRunningTask.isEmpty()){
          for(String key:listRunningTask.keySet()){
              MyDownloadTask task=listRunningTask.get(key);
              task.cancel(true);
              if(task.getDownloadingFile().exists()){
                  task.getDownloadingFile().delete();
              }

          }
        // One second later cancels every notification this app has posted, including progress
        // updates a loop may post before it sees the cancellation; onDestroy runs on the main
        // thread, so the handler posts there.
        new Handler().postDelayed(new CancelAllNotificationsRunnable(),1000);
        listRunningTask.clear();
        }
        super.onDestroy();
    }


    class CancelAllNotificationsRunnable implements Runnable
    {
        @Override
        public void run() {
            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            nm.cancelAll();
        }
    }

  /**
   * The video ID must belong to a running task. The task is removed, cancelled and its file
   * deleted at once. A second later its notification is cancelled by the numeric ID (the task's
   * own clock-based ID if not numeric), and the file is deleted again in case the loop wrote to
   * it meanwhile.
   */
  public static void cancelTask(final String videoId){
      final MyDownloadTask myDownloadTask=listRunningTask.remove(videoId);
      myDownloadTask.cancel(true);
      if(myDownloadTask.getDownloadingFile().exists()){
          myDownloadTask.getDownloadingFile().delete();
      }
      // new Handler needs a Looper on the calling thread, so this must be called from the main
      // thread or another looper thread.
      new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
              int nId= 0;
              try {
                  nId = Integer.parseInt(videoId);
              } catch (Exception e) {
                  e.printStackTrace();
                  nId=myDownloadTask.getNotificationId();
              }
              myDownloadTask.getNotifyManager().cancel(nId);
              if(myDownloadTask.getDownloadingFile().exists()){
                  myDownloadTask.getDownloadingFile().delete();
              }
          }
      },1000);
  }

  /**
   * True from startDownload until the task finishes, fails or is cancelled.
   */
  public static boolean isDownloadRunning(String videoId){
      return  listRunningTask.containsKey(videoId);
  }
    /**
     * Null when no download for this ID is running.
     */
    public static MyDownloadTask getDownloadingTask(String videoId){
      return  listRunningTask.get(videoId);
    }
}
