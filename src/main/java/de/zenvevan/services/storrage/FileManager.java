package de.zenvevan.services.storrage;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.zenvevan.data.ImageSet;
import de.zenvevan.utils.ApplicationProvider;
import de.zenvevan.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * This Instance engages all file storage management on device
 */
public class FileManager {

    /**
     * Every prefetch request carries this tag so stopPicassoImagesDownloadRequests can cancel all
     * of them in one call.
     */
    public static final String PICASSO_IMAGES_PRE_DOWNLOAD_TAG = "pre_download_tag";

    public enum MediaContentType {
        ACTIVITY_ICON, ACTIVITY_IMAGES, ACTIVITY_VIDEOS,
        HOTEL_ICON, HOTEL_IMAGES,
        DIRECTORY_ICON, DIRECTORY_IMAGES, DIRECTORY_VIDEOS,
        DIRECTORY_BRAND_INFO_ICON, DIRECTORY_BRAND_INFO_IMAGES, DIRECTORY_BRAND_INFO_VIDEOS,
        PLACE_ICON, CONVENTION_ICON, CONVENTION_IMAGES, OFFER_IMAGES, OFFER_ICON, OFFER_VIDEOS,
        OFFER_FOLDER_ICON, OFFER_WEBSITE_ICON, APPLICATION_INFO_ICON, APPLICATION_INFO_IMAGES,
        BUFFET_IMAGES, BUFFET_ICON;

        /**
         * Constant names are already upper case, so this equals name(), e.g. HOTEL_ICON gives
         * "HOTEL_ICON".
         */
        public String identifierKey(){
            return this.name().toUpperCase();
        }
    }

    private static FileManager sInstance;
    /**
     * Picasso holds targets only weakly, so each prefetch's target stays here until its request ends.
     */
    private final Set<Target> mPreDownloadTargets = new HashSet<>();
    public static final String FILES_FOLDER = "files";

    private FileManager(){
    }

    /**
     * @return a Singleton instance of FileManager
     */
    public static FileManager instance(){
        // Created on the first call and reused by every later call.
        if (sInstance == null){
            sInstance = new FileManager();
        }
        return sInstance;
    }

    /**
     * download all 1_1 images and save them in Picasso Cache for later being used.
     * @param imageSetList the list of image sets
     */
    public void saveSquareImages(ArrayList<ImageSet> imageSetList){
        // Selects the 1:1 medium-size URL of each image set.
        ImageTypeDownloader imageTypeDownloader = new ImageTypeDownloader() {
            @Override
            public String getImageUrl(ImageSet imageSet) {
                return imageSet.getOneToOne_M();
            }
        };
        saveImages(imageSetList, imageTypeDownloader);
    }

    /**
     * download all images and save them in Picasso Cache for later being used. Call it on the
     * main thread, as Picasso's into() requires.
     * @param imageSetList the list of image sets
     */
    public void saveImages(ArrayList<ImageSet> imageSetList, ImageTypeDownloader imageTypeDownloader){
        final Context context = ApplicationProvider.context();
        // Prefetching runs only on Wi-Fi; on any other connection nothing is fetched or queued for
        // later. A null list is also a no-op.
        if(Utils.isConnectedWifi(context)) {
            if (imageSetList != null) {
                for (ImageSet imageSet : imageSetList) {
                    String imageUrl = imageTypeDownloader.getImageUrl(imageSet);
                    // The target only lets the request fill Picasso's cache. cancelTag cancels only
                    // requests with a target, so fetch() could not be stopped.
                    PreDownloadTarget target = new PreDownloadTarget();
                    mPreDownloadTargets.add(target);
                    Picasso.get().load(imageUrl).tag(PICASSO_IMAGES_PRE_DOWNLOAD_TAG).into(target);
                }
            }
        }
    }

    /**
     * Delete all files from all folders <b style="color:red">files</b> in application
     *		 getExternalCacheDir/files
     *		 getExternalStorage/Downloads/files
     */
    public void deleteApplicationDownloadedFilesFolder(){
        //Delete all files from getExternalStorage/Downloads/files
        File downloadsExternalPublicDownloadedDir = new File(Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FILES_FOLDER);
        // Clears the public Downloads/files folder used by downloadFile(url, ...).
        Utils.deleteDirectoryFiles(downloadsExternalPublicDownloadedDir);

        //Delete all files from getExternalCacheDir/files
        File filesFromCacheFolder = new File(ApplicationProvider.context()
                .getExternalCacheDir(), FILES_FOLDER);
        // Clears the external cache files folder used by downloadFileInternalStorage. The two
        // deletions are independent, so their order does not matter.
        Utils.deleteDirectoryFiles(filesFromCacheFolder);
    }
    /**
     * Stop all the download images requests of category <b>PICASSO_IMAGES_PRE_DOWNLOAD_TAG</b>
     */
    public void stopPicassoImagesDownloadRequests(){
        // Posted to the UI thread because Picasso requires cancelTag to run on the main thread.
        Utils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Picasso.get().cancelTag(PICASSO_IMAGES_PRE_DOWNLOAD_TAG);
                mPreDownloadTargets.clear();
            }
        });
    }

    /**
     * Download memo or pdf files from an URL in direction getExternalStoragePublicDirectory(Downloads)/files/
     * @param url the url of the resource to be downloaded
     * @param progressDialog the action dialog of the download task
     * @param onDownloadFileCompletion listener to be notified at the end of the tasks
     * @return the download Async Task instance
     */
    public DownloadFileAsyncTask downloadFile(String url, ProgressDialog progressDialog,
                                              DownloadFileAsyncTask.OnDownloadFileCompletionListener onDownloadFileCompletion){
        File destinationFile = new File(Environment.
                getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FILES_FOLDER);
        return download(destinationFile, url, progressDialog,onDownloadFileCompletion);
    }

    /**
     * Download memo or pdf files from an URL in direction getExternalCacheDir/files/
     * @param url the url of the resource to be downloaded
     * @param progressDialog the action dialog of the download task
     * @param onDownloadFileCompletion listener to be notified at the end of the tasks
     * @return the download Async Task instance
     */
    public DownloadFileAsyncTask downloadFileInternalStorage(String url, ProgressDialog progressDialog,
                                                DownloadFileAsyncTask.OnDownloadFileCompletionListener onDownloadFileCompletion){
        // Target is the external cache directory's files folder, the same one
        // deleteApplicationDownloadedFilesFolder clears.
        File destinationFile = new File(ApplicationProvider.context()
                .getExternalCacheDir(), FILES_FOLDER);
        return download(destinationFile, url, progressDialog, onDownloadFileCompletion);
    }

    private DownloadFileAsyncTask download(File destinationFile, String url, ProgressDialog progressDialog,
                                           DownloadFileAsyncTask.OnDownloadFileCompletionListener onDownloadFileCompletion){
        // With no content disposition or mime type the name comes from the URL path, e.g.
        // ".../doc/report.pdf" gives "report.pdf". Two URLs ending in the same name map to the
        // same file.
        String fileName = URLUtil.guessFileName(url, null, null);
        // mkdir creates only the files folder, not missing parents. Its result is ignored, so an
        // existing folder is accepted.
        destinationFile.mkdir();

        File downloadFile = new File(destinationFile, fileName);
        DownloadFileAsyncTask downloadFileAsyncTask = new DownloadFileAsyncTask(url, downloadFile,
                progressDialog, onDownloadFileCompletion);
        downloadFileAsyncTask.execute();
        // Returned so the caller can track or cancel the running task.
        return downloadFileAsyncTask;
    }

    /**
     * The system DownloadManager writes into the app-specific external Downloads folder. The URI
     * string is returned right after enqueueing, before the download has finished.
     */
    public String downloadFile(Context context, String url, String fileName, String mimeType){
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.
                VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType(mimeType);
        File externalStoragePrivateFile = createExternalStoragePrivateFile(context, fileName);
        request.setDestinationUri(Uri.fromFile(externalStoragePrivateFile));
        DownloadManager manager = (DownloadManager) ApplicationProvider.context()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);

        Uri uri;
        try {
            uri = FileProvider.getUriForFile(context.getApplicationContext(),
                    "de.promptus.announce_curiousconsors.file_provider", externalStoragePrivateFile);
        }
        catch (IllegalArgumentException e) {
            // No matching provider path: fall back to a plain file uri
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            uri = Uri.fromFile(externalStoragePrivateFile);
        }

        return uri.toString();
    }

    public void openDownloadedFile(Context context, String filePath, String mimeType){
        // A null or empty path does nothing.
        if(filePath != null && !filePath.isEmpty()){
            Intent open = new Intent(Intent.ACTION_VIEW);
            Uri data = Uri.parse(filePath);
            open.setDataAndType(data, mimeType);
            // setFlags comes before addFlags, because it would otherwise wipe NEW_TASK. The read
            // grant lets the viewer open a content URI.
            open.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Needed when the context is not an Activity.
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(open);
        }
    }

    /**
     * getExternalFilesDir may return null when storage is unavailable; new File(null, name) then
     * yields a path relative to the process directory.
     */
    private File createExternalStoragePrivateFile(Context context, String fileName) {
        return new File(
                context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                fileName
        );
    }

    private class PreDownloadTarget implements Target {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            mPreDownloadTargets.remove(this);
        }

        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            mPreDownloadTargets.remove(this);
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    }

    /**
     * Chooses which URL of an ImageSet is prefetched.
     */
    public interface ImageTypeDownloader{
        String getImageUrl(ImageSet imageSet);
    }
}
