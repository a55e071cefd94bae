/*
 * Binds a PlaylistVideos list to RecyclerView cards that show each video's title and thumbnail,
 * start playback in MainActivity when either is tapped, and can download the video's audio as an
 * mp3. Every call into the activity goes through the static MainActivity.mContext cast to
 * MainActivity, so the adapter needs that context to be that activity. Tapping a card rebuilds
 * m_strYoutubeIDs from that position to the end of the list and hands it to the activity as the
 * play queue. The download button builds a URL from the "mp3_api" preference plus the video id and
 * runs DownloadFilesTask, which writes to the public Downloads folder and then opens the file
 * through playVideo. Binding the last row while a next-page token exists asks the listener for
 * more items.
 */
package com.valrofen.musicshare.musicshare.youtube;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrofen.musicshare.musicshare.CommonSharedPreferences;
import com.valrofen.musicshare.musicshare.MainActivity;
import com.valrofen.musicshare.musicshare.R;
import com.valrofen.musicshare.musicshare.SampleYoutubeFragment;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoSnippet;
import com.squareup.picasso.Picasso;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Adapter to show playlistItem as a card UI.
 *
 */
public class PlaylistCardAdapter extends RecyclerView.Adapter<PlaylistCardAdapter.ViewHolder> {

    /**
     * The backing list, read on every bind: its size is the item count and its playlistId is
     * passed to MainActivity.
     */
    private final PlaylistVideos mPlaylistVideos;
    /**
     * Told when the last row binds and more pages exist; a null listener turns paging off.
     */
    private final SampleYoutubeFragment.LastItemReachedListener mListener;

    private static final java.text.DecimalFormat sFormatter =
            new java.text.DecimalFormat("#,###,###");
    /**
     * These three are adapter-wide, not per row: each download tap replaces them, and
     * DownloadFilesTask reassigns outputFile and path during its background work and reads
     * outputFile again in onPostExecute.
     */
    private ProgressDialog progressBar;
    private File outputFile;
    private File path;

    public static final int PERMISSION_REQUEST_CODE = 1;

    private int m_nSelVideoPlay;
    /**
     * The play queue: it is cleared and refilled on each card tap, and the same list object is
     * passed to MainActivity every time.
     */
    private ArrayList<String> m_strYoutubeIDs = new ArrayList<String>();

    public PlaylistCardAdapter(final PlaylistVideos playlistVideos,
                               SampleYoutubeFragment.LastItemReachedListener listener, int nSelVideo) {
        mPlaylistVideos = playlistVideos;
        mListener = listener;
        m_nSelVideoPlay = nSelVideo;
    }

    @Override
    public PlaylistCardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Creating a holder also does startup work when the list is non-empty. If the
        // "AppStart_Vid" preference is empty, the first video is cued and its id is saved, so
        // later holders skip this. The activity's playlist id is set only if it has none yet.
        if(mPlaylistVideos.size() != 0)
        {
            if(CommonSharedPreferences.getPreferencesStringData(MainActivity.mContext, "settings", "AppStart_Vid").equals(""))
            {
                ((MainActivity) MainActivity.mContext).Start_MyYouTubePlay_cueVideo(mPlaylistVideos.get(0).getId(), mPlaylistVideos.playlistId);
                CommonSharedPreferences.savePreferencesStringData(MainActivity.mContext, "settings", "AppStart_Vid", mPlaylistVideos.get(0).getId());
            }
            if(((MainActivity)MainActivity.mContext).m_strPlayListsID.equals(""))
                ((MainActivity)MainActivity.mContext).m_strPlayListsID = mPlaylistVideos.playlistId;
        }

        // attachToRoot is false because RecyclerView attaches the row view itself.
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.youtube_video_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PlaylistCardAdapter.ViewHolder holder, final int position) {
        // Returns early when the list is empty so that get(position) cannot throw.
        if (mPlaylistVideos.size() == 0) return;

        final Video video = mPlaylistVideos.get(position);
        final VideoSnippet snippet = video.getSnippet();
        video.getContentDetails();
        video.getStatistics();

        holder.mTitleText.setText(snippet.getTitle());
        // Picasso loads the high-quality thumbnail URL asynchronously and shows the launcher icon
        // until it arrives.
        Picasso.with(holder.mContext).load(snippet.getThumbnails().getHigh().getUrl())
                .placeholder(R.drawable.ic_launcher).into(holder.mThumbnailImage);

        // The queue holds the ids from this position to the end of the list. For example, tapping
        // position 2 in a 5-item list queues the ids at 2, 3 and 4, with the tapped video first.
        holder.mThumbnailImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cleared first so that the previous tap's queue does not carry over.
                if(m_strYoutubeIDs.size()!=0)
                    m_strYoutubeIDs.clear();


                for(int i=position;i<mPlaylistVideos.size();i++)
                    m_strYoutubeIDs.add(mPlaylistVideos.get(i).getId());



                String strPlayListId = mPlaylistVideos.playlistId;
                ((MainActivity) MainActivity.mContext).Start_MyYouTubePlay(video.getId(), strPlayListId, position, m_strYoutubeIDs);
            }
        });

        // The title tap builds the same queue and makes the same playback call as the thumbnail
        // tap.
        holder.mTitleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(m_strYoutubeIDs.size()!=0)
                    m_strYoutubeIDs.clear();

                for(int i=position;i<mPlaylistVideos.size();i++)
                    m_strYoutubeIDs.add(mPlaylistVideos.get(i).getId());


                String strPlayListId = mPlaylistVideos.playlistId;
                ((MainActivity) MainActivity.mContext).Start_MyYouTubePlay(video.getId(), strPlayListId, position, m_strYoutubeIDs);
            }
        });

        // The download button shows only when the "is_downbutton" int preference equals 1. Any
        // other value sets it to GONE, so it takes no space.
        if(CommonSharedPreferences.getPreferencesIntData(MainActivity.mContext, "settings", "is_downbutton")==1)
            holder.mDownButton.setVisibility(View.VISIBLE);
        else holder.mDownButton.setVisibility(View.GONE);

        // Without storage permissions a tap only requests them, and the user must tap again after
        // granting them to start a download.
        holder.mDownButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
        /*get permission to write external storage */
                if (!((MainActivity)MainActivity.mContext).hasPermissions(MainActivity.PERMISSIONS)) {
                    ((MainActivity) MainActivity.mContext).requestNecessaryPermissions(MainActivity.PERMISSIONS);
                } else {

                    // The dialog starts indeterminate until onProgressUpdate switches it to a 0 to
                    // 100 bar. Because it is cancelable, the back key cancels it, and the cancel
                    // listener set after execute then cancels the task.
                    progressBar = new ProgressDialog(MainActivity.mContext);
                    progressBar.setMessage(MainActivity.mContext.getString(R.string.download_dlg_message));
                    progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    progressBar.setIndeterminate(true);
                    progressBar.setCancelable(true);

                    // The video id is appended directly to the "mp3_api" preference string with no
                    // separator added.
                    final String fileURL = CommonSharedPreferences.getPreferencesStringData(MainActivity.mContext, "settings", "mp3_api") + video.getId();

                    path = Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_DOWNLOADS);
                    // Characters that many file systems reject are replaced by spaces. For
                    // example, "AC/DC: Live?" becomes "AC DC  Live " and the file is named "AC DC
                    // Live .mp3".
                    String str = snippet.getTitle().replace("\\", " ");
                    str = str.replace("/", " ");
                    str = str.replace(":", " ");
                    str = str.replace("*", " ");
                    str = str.replace("?", " ");
                    str = str.replace("\"", " ");
                    str = str.replace("<", " ");
                    str = str.replace(">", " ");
                    str = str.replace("|", " ");
                    str = str.replace("'", " ");
                    // The cleaned title is written back into the snippet, so later binds of this
                    // card display it and later taps build the same file name.
                    snippet.setTitle(str);
                    outputFile = new File (path, snippet.getTitle() + ".mp3");
                    // When a file with that name already exists, the user chooses: No plays the
                    // existing file, and Yes deletes it and downloads again.
                    if (outputFile.exists())
                    {
                        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.mContext);
                        builder.setTitle(MainActivity.mContext.getString(R.string.download_title));
                        builder.setMessage(MainActivity.mContext.getString(R.string.download_message));
                        builder.setNegativeButton(MainActivity.mContext.getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                playVideo(MainActivity.mContext, outputFile.getPath());
                                dialog.dismiss();

                            }
                        });
                        builder.setPositiveButton(MainActivity.mContext.getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The old file is deleted before the task starts, so the new
                                // download does not write over stale data.
                                outputFile.delete();

                                final DownloadFilesTask task = new DownloadFilesTask(MainActivity.mContext, progressBar);
                                task.execute(fileURL, snippet.getTitle()+".mp3");
                                // cancel(true) interrupts the background thread, and
                                // doInBackground stops at its next isCancelled check inside the
                                // read loop.
                                progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        task.cancel(true);
                                    }
                                });

                            }
                        });
                        builder.show();
                    }
                    else
                    {
                        // No file exists yet, so the download starts right away with the same task
                        // and cancel setup as the Yes branch.
                        final DownloadFilesTask task = new DownloadFilesTask(MainActivity.mContext, progressBar);
                        task.execute(fileURL, snippet.getTitle()+".mp3");
                        progressBar.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                task.cancel(true);
                            }
                        });
                    }


                }

            }
        });

        // Share listener (not attached to any view)
        new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Launch an implicit intent to launch an app for the user's choice
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    "Watch \"" + snippet.getTitle() + "\" on YouTube");
            intent.putExtra(Intent.EXTRA_TEXT,
                    "http://www.youtube.com/watch?v=" + video.getId());
            intent.setType("text/plain");
            holder.mContext.startActivity(intent);
        }
    };

        // Load More Items (for pagination)
        if (mListener != null) {
            final String nextPageToken = mPlaylistVideos.getNextPageToken();
            // Only the last position, and only while a non-empty token exists, triggers paging.
            // For example, a 20-item page calls onLastItem(19, token) when position 19 binds. The
            // call is posted so that it runs after this bind instead of during layout.
            if (!isEmpty(nextPageToken) && position == mPlaylistVideos.size() - 1) {
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onLastItem(position, nextPageToken);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return mPlaylistVideos.size();
    }

    /**
     * A null token and a zero-length token both mean there is no further page.
     */
    private boolean isEmpty(String token) {
        return ((null == token) || (token.length() == 0));
    }

    private String parseDuration(String durationStr) {
        boolean hasMinute = durationStr.indexOf('M') > 0;
        boolean hasSecond = durationStr.indexOf('S') > 0;

        String subStr = hasSecond ? durationStr.substring(2, durationStr.length() - 1) : durationStr.substring(2, durationStr.length());
        String minStr = "0";
        String secStr = "00";
        if (hasMinute && hasSecond) {
            String[] subStrArray = subStr.split("M");
            minStr = subStrArray[0];
            secStr = subStrArray[1];
        } else if (hasMinute) {
            int minEndIndex = subStr.indexOf('M');
            minStr = subStr.substring(0, minEndIndex);
        } else if (hasSecond) {
            secStr = subStr;
        }

        if (secStr.length() == 1) {
            secStr = "0" + secStr;
        }

        return minStr + ":" + secStr;
    }

    /**
     * ViewHolder for playlistItem card view.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final Context mContext;
        public final TextView mTitleText;
        public final ImageView mThumbnailImage;
        public AppCompatButton mDownButton;

        /**
         * The views are looked up once here, so each bind reuses them instead of calling
         * findViewById again.
         */
        public ViewHolder(View view) {
            super(view);
            mContext = view.getContext();
            mTitleText = (TextView) view.findViewById(R.id.video_title);
            mThumbnailImage = (ImageView) view.findViewById(R.id.video_thumbnail);
            mDownButton = (AppCompatButton) view.findViewById(R.id.btn_down);
        }
    }

    public static void playVideo(Context context, String videoFile) {
        Uri photoURI = FileProvider.getUriForFile(context, context.getString(R.string.app_packname) + ".fileprovider", new File(videoFile));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(photoURI, "audio/*");
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(Intent.createChooser(intent, null));
        }
    }

    /**
     * Downloads params[0] into the public Downloads folder under the name params[1]. A positive
     * result, the number of bytes written, means success.
     */
    public class DownloadFilesTask extends AsyncTask<String, String, Long> {
        /**
         * This is the dialog the adapter created: the task shows it in onPreExecute and dismisses
         * it in onPostExecute.
         */
        private ProgressDialog progressBar;
        private PowerManager.WakeLock mWakeLock;
        private Context context;

        public DownloadFilesTask(Context context, ProgressDialog progressBar) {
            this.context = context;
            this.progressBar = progressBar;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The partial wake lock keeps the CPU running with the screen off. It is acquired
            // without a timeout, so only the release in doInBackground's finally block frees it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getName());
            mWakeLock.acquire();
            progressBar.show();
        }

        @Override
        protected Long doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            URL url = null;
            // total first holds the Content-Length, becomes the byte count on success, and is -1
            // on failure.
            long total = -1;
            try {
                try {
                    url = new URL(params[0]);
                    // This connection is used only to read the length. The data comes from a
                    // second request made by openStream.
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // -1 when the server sends no Content-Length; progress is shown only when it
                    // is known.
                    total = connection.getContentLength();
                    input = new BufferedInputStream(url.openStream(), 8192);
                } catch (Exception e) {
                    // connection failed: nothing is written
                    return -1L;
                }
                // The fields are recomputed here, so onPostExecute scans and plays the same
                // outputFile that was written.
                path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                outputFile = new File(path, params[1]);
                output = new FileOutputStream(outputFile);
                // The data is read in 1 KB chunks from an 8 KB buffered stream.
                byte data[] = new byte[1024];
                long sum = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // On cancel the partial file is deleted and this returns -1L; the finally block
                    // still closes both streams and releases the wake lock.
                    if (isCancelled()) {
                        input.close();
                        new File(path, params[1]).delete();
                        return -1L;
                    }
                    sum += count;
                    if (total > 0) {
                        // The percentage is sent as a string. For example, 512000 of 2048000 bytes
                        // gives "25". The product sum*100 is a long, so large files do not
                        // overflow before the division.
                        publishProgress("" + (int) ((sum * 100) / total), params[1]);
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // On success the result becomes the number of bytes actually written, which also
                // works when Content-Length was missing.
                total = sum;

            } catch (Exception e) {
                // A read or write error: the partial file is deleted and the task fails.
                new File(path, params[1]).delete();
                total = -1;
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }

                    if (input != null) {
                        input.close();
                    }

                } catch (IOException ignored) {
                }

                mWakeLock.release();
            }

            return total;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            progressBar.setIndeterminate(false);
            progressBar.setMax(100);
            // progress[0] is the percentage string and progress[1] is the file name, which is
            // shown as the message.
            progressBar.setProgress(Integer.parseInt(progress[0]));
            progressBar.setMessage(progress[1]);
        }

        /**
         * Only platforms before API 11 call this no-argument form.
         */
        @Override
        protected void onCancelled() {
            Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.videodown_calcel_message), Toast.LENGTH_SHORT).show();
        }

        /**
         * API 11 and later call this form. Because it does not call super, the no-argument version
         * is not reached there, and the toast shows once.
         */
        @Override
        protected void onCancelled(Long result) {
            Toast.makeText(MainActivity.mContext, MainActivity.mContext.getString(R.string.videodown_calcel_message), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(Long result) {
            super.onPostExecute(result);
            progressBar.dismiss();
            // A positive result, the number of bytes written, is the success signal. It triggers a
            // media scan so other apps see the new file, then playback.
            if (result > 0) {

                Toast.makeText(context, context.getString(R.string.videodown_finish_message2), Toast.LENGTH_LONG).show();
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(outputFile);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
                playVideo(context, outputFile.getPath());
            } else Toast.makeText(context, context.getString(R.string.videodown_error_message2), Toast.LENGTH_LONG).show();
        }
    }
}
