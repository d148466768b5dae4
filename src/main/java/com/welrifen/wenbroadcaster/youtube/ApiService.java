/*
 * Wraps YouTube Data API calls in AsyncTask subclasses, one per request: reading a live chat page,
 * a channel's basic info, the default live broadcast with its bound stream, a video's concurrent
 * viewer count, and moving a broadcast to complete. Each task builds its own YouTube client from a
 * GoogleAccountCredential in init, runs the request in doInBackground on a worker thread, and
 * reports through its own listener interface. The listener hears onPreExecute before the work, the
 * response method with the result on success, and the cancelled method with the stored exception
 * on failure. Failures are caught, kept in mLastError and turned into a self-cancel, so
 * onPostExecute is skipped and onCancelled delivers the error.
 */
package com.welrifen.wenbroadcaster.youtube;

import android.os.AsyncTask;
import android.util.Log;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Channel;
import com.google.api.services.youtube.model.ChannelListResponse;
import com.google.api.services.youtube.model.LiveBroadcast;
import com.google.api.services.youtube.model.LiveBroadcastListResponse;
import com.google.api.services.youtube.model.LiveChatMessage;
import com.google.api.services.youtube.model.LiveChatMessageListResponse;
import com.google.api.services.youtube.model.LiveStream;
import com.google.api.services.youtube.model.LiveStreamListResponse;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;
import com.welrifen.wenbroadcaster.util.RyudLog;
import com.welrifen.wenbroadcaster.youtube.obj.ChannelInfo;
import com.welrifen.wenbroadcaster.youtube.obj.ChatList;
import com.welrifen.wenbroadcaster.youtube.obj.ChatObj;
import com.welrifen.wenbroadcaster.youtube.obj.LiveBroadcastInfo;
import com.welrifen.wenbroadcaster.youtube.obj.LiveInfo;
import com.welrifen.wenbroadcaster.youtube.obj.LiveStreamInfo;

import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ApiService {

    /**
     * Callbacks for RequestChatList; onCancelledChatList also receives the page token of the
     * failed request, null when the first page was asked for.
     */
    public interface OnResponseChatListListener {
        void onPreExecuteChatList();
        void responseChatList(ChatList chatList);
        void onCancelledChatList(Exception e, String pageToken);
    }

    /**
     * Callbacks for RequestChannelInfo; responseChannelInfo can receive null when the API returns
     * no channel.
     */
    public interface OnResponseChannelInfoListener {
        void onPreExecuteChannelInfo();
        void responseChannelInfo(ChannelInfo info);
        void onCancelledChannelInfo(Exception e);
    }

    /**
     * Callbacks for RequestLiveInfo; the LiveInfo passed on success is never null, but its
     * broadcast and stream parts can be.
     */
    public interface OnResponseLiveInfoListener {
        void onPreExecuteLiveInfo();
        void responseLiveInfo(LiveInfo info);
        void onCancelledLiveInfo(Exception e);
    }

    /**
     * Callbacks for RequestLiveViewer; the viewer count passed on success may be null.
     */
    public interface OnResponseLiveViewerListener {
        void onPreExecuteLiveViewer();
        void responseLiveViewer(BigInteger viewer);
        void onCancelledLiveViewer(Exception e);
    }

    /**
     * Callbacks for RequestLiveComplete; responseLiveViewer here takes no argument and signals
     * that the transition request returned without error.
     */
    public interface OnResponseLiveCompleteListener {
        void onPreExecuteLiveComplete();
        void responseLiveViewer();
        void onCancelledLiveComplete(Exception e);
    }

    /**
     * Fetches one page of messages for a live chat id; without a page token it reads the first
     * page.
     */
    public static class RequestChatList extends AsyncTask<Void, Void, ChatList> {
        private com.google.api.services.youtube.YouTube mService = null;
        /**
         * Exception caught in doInBackground, read by onCancelled; stays null if the task was
         * cancelled from outside.
         */
        private Exception mLastError = null;
        private String page = null;

        private String chatId;
        private OnResponseChatListListener infoListener = null;

        public RequestChatList(GoogleAccountCredential credential, String chatId,
                               OnResponseChatListListener infoListener) {
            init(credential, chatId, infoListener);
        }

        public RequestChatList(GoogleAccountCredential credential, String chatId, String page,
                               OnResponseChatListListener infoListener) {
            this.page = page;
            init(credential, chatId, infoListener);
        }

        void init(GoogleAccountCredential credential, String chatId,
                  OnResponseChatListListener infoListener) {
            RyudLog.append("ApiService", "type - ChatList | id - " + chatId);
            // Each task builds its own transport, JSON factory and client; the credential
            // authorizes every request made through mService.
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            this.infoListener = infoListener;
            this.chatId = chatId;
            mService = new com.google.api.services.youtube.YouTube.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName("YouTube Data API Android Quickstart")
                    .build();
        }

        @Override
        protected ChatList doInBackground(Void... params) {
            // Any exception, including IOException from the API, is stored and the task cancels
            // itself; AsyncTask then calls onCancelled instead of onPostExecute with the null
            // result, so the listener sees the error there.
            try {
                return getDataFromApi();
            } catch (Exception e) {
                mLastError = e;
                cancel(true);
                return null;
            }
        }
        private ChatList getDataFromApi() throws IOException {
            ArrayList<ChatObj> chatObjs = new ArrayList<>();
            ChatList chatList = new ChatList();

            // Asks for the id, snippet and authorDetails parts; the mapping below reads snippet
            // and authorDetails of each message.
            com.google.api.services.youtube.YouTube.LiveChatMessages.List liveChatlist = mService.liveChatMessages()
                    .list(chatId, "id,snippet,authorDetails");

            LiveChatMessageListResponse response;
            if(page == null)
                response = liveChatlist.execute();
            else
                response = liveChatlist.setPageToken(page).execute();

            // The next page token goes out with the list and can be given as page to a new
            // RequestChatList to continue after this page.
            chatList.setNextToken(response.getNextPageToken());

            // Each message becomes a ChatObj with its display text, author channel id, name,
            // avatar URL and the author's verified, owner, sponsor and moderator flags, kept in
            // response order.
            for(LiveChatMessage chatMessage : response.getItems()) {
                ChatObj chatObj = new ChatObj();
                chatObj.setMessage(chatMessage.getSnippet().getDisplayMessage());
                chatObj.setAuthChannelid(chatMessage.getSnippet().getAuthorChannelId());
                chatObj.setDisplayName(chatMessage.getAuthorDetails().getDisplayName());
                chatObj.setProfileImageUrl(chatMessage.getAuthorDetails().getProfileImageUrl());
                chatObj.setVerified(chatMessage.getAuthorDetails().getIsVerified());
                chatObj.setChatOwner(chatMessage.getAuthorDetails().getIsChatOwner());
                chatObj.setChatSponsor(chatMessage.getAuthorDetails().getIsChatSponsor());
                chatObj.setChatModerator(chatMessage.getAuthorDetails().getIsChatModerator());
                chatObjs.add(chatObj);
            }
            chatList.setList(chatObjs);
            return chatList;
        }

        /**
         * onPreExecute, onPostExecute and onCancelled run on the main thread, so listeners can
         * update views directly.
         */
        @Override
        protected void onPreExecute() {
            infoListener.onPreExecuteChatList();
        }
        @Override
        protected void onPostExecute(ChatList output) {
            infoListener.responseChatList(output);
        }
        @Override
        protected void onCancelled() {
            infoListener.onCancelledChatList(mLastError, page);
        }
    }

    /**
     * Reads a channel: the signed-in user's own when no target id is given, otherwise the channel
     * with that id.
     */
    public static class RequestChannelInfo extends AsyncTask<Void, Void, ChannelInfo> {
        private com.google.api.services.youtube.YouTube mService = null;
        private Exception mLastError = null;
        private String target = null;
        private OnResponseChannelInfoListener infoListener = null;

        private String account = null;
        public RequestChannelInfo(GoogleAccountCredential credential,
                                  OnResponseChannelInfoListener infoListener) {
            init(credential, infoListener);
        }

        public RequestChannelInfo(GoogleAccountCredential credential, String target,
                                  OnResponseChannelInfoListener infoListener) {
            this.target = target;
            init(credential, infoListener);
        }
        void init(GoogleAccountCredential credential,
                  OnResponseChannelInfoListener infoListener) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            this.infoListener = infoListener;
            mService = new com.google.api.services.youtube.YouTube.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName("YouTube Data API Android Quickstart")
                    .build();
        }
        @Override
        protected ChannelInfo doInBackground(Void... params) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                mLastError = e;
                cancel(true);
                return null;
            }
        }
        private ChannelInfo getDataFromApi() throws IOException {
            ChannelInfo info = null;
            com.google.api.services.youtube.YouTube.Channels.List request = mService.channels()
                    .list("id, snippet, brandingSettings, contentDetails, invideoPromotion, statistics, topicDetails");
            ChannelListResponse response;
            // setMine and setId are alternatives; exactly one is applied depending on whether
            // target was supplied.
            if(target == null) response = request
                    .setMine(true)
                    .execute();
            else response = request
                    .setId(target)
                    .execute();

            Log.d("ApiService", response.toPrettyString());

            List<Channel> channels = response.getItems();

            Log.d("ApiService", "channels is null?" + (channels == null));

            // Only the first channel is used, giving its id, title and default thumbnail URL; with
            // no items info stays null and the listener gets null through responseChannelInfo
            // rather than an error.
            if(channels != null && channels.size()!=0){
                info = new ChannelInfo();
                RyudLog.append("ChannelInfo", channels.get(0).toPrettyString());
                info.setChannelId(channels.get(0).getId());
                info.setName(channels.get(0).getSnippet().getTitle());
                info.setThumbNail(channels.get(0).getSnippet().getThumbnails().getDefault().getUrl());
            }
            return info;
        }

        @Override
        protected void onPreExecute() {
            infoListener.onPreExecuteChannelInfo();
        }
        @Override
        protected void onPostExecute(ChannelInfo channelInfo) {
            infoListener.responseChannelInfo(channelInfo);
        }
        @Override
        protected void onCancelled() {
            infoListener.onCancelledChannelInfo(mLastError);
        }
    }

    /**
     * Finds the signed-in user's default broadcast that is still active and the default stream
     * bound to it, in two sequential API calls on the worker thread.
     */
    public static class RequestLiveInfo extends AsyncTask<Void, Void, LiveInfo> {
        private com.google.api.services.youtube.YouTube mService = null;
        private Exception mLastError = null;
        private String page = null;
        private String chatId;
        private OnResponseLiveInfoListener infoListener = null;

        public RequestLiveInfo(GoogleAccountCredential credential,
                                  OnResponseLiveInfoListener infoListener) {
            init(credential, infoListener);
        }

        public RequestLiveInfo(GoogleAccountCredential credential, String broadcastId,
                                   OnResponseLiveInfoListener infoListener) {
            init(credential, infoListener);
        }
        void init(GoogleAccountCredential credential,
                  OnResponseLiveInfoListener infoListener) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            this.infoListener = infoListener;
            mService = new com.google.api.services.youtube.YouTube.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName("YouTube Data API Android Quickstart")
                    .build();
        }
        @Override
        protected LiveInfo doInBackground(Void... params) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                mLastError = e;
                cancel(true);
                return null;
            }
        }
        private LiveInfo getDataFromApi() throws IOException {
            LiveInfo liveInfo = new LiveInfo();
            LiveBroadcastInfo broadcastInfo = null;
            LiveStreamInfo streamInfo = null;

            YouTube.LiveBroadcasts.List broadcastRequest = mService.liveBroadcasts()
                    .list("id,snippet,contentDetails,status");
            // Lists broadcasts of every status and type; the requested parts include snippet,
            // contentDetails and status, which the filter below reads.
            LiveBroadcastListResponse broadcastResponse = broadcastRequest
                    .setBroadcastStatus("all")
                    .setBroadcastType("all")
                    .execute();

            List<LiveBroadcast> broadcasts = broadcastResponse.getItems();
            RyudLog.append("Broadcast", "Broadcast Count = " + broadcasts.size());
            for(LiveBroadcast broadcast : broadcasts) {
                RyudLog.append("Broadcast", broadcast.toPrettyString());
                // Picks the first default broadcast whose lifecycle status is neither complete nor
                // revoked; later matches are ignored because broadcastInfo is then non-null. With
                // a complete default broadcast followed by a ready one, the second is taken.
                if(broadcastInfo == null && broadcast.getSnippet().getIsDefaultBroadcast()
                        && !broadcast.getStatus().getLifeCycleStatus().equals("complete")
                        && !broadcast.getStatus().getLifeCycleStatus().equals("revoked")){
                    broadcastInfo = new LiveBroadcastInfo();
                    broadcastInfo.setChannelId(broadcast.getSnippet().getChannelId());
                    broadcastInfo.setDefaultBroadcast(true);
                    broadcastInfo.setId(broadcast.getId());
                    broadcastInfo.setLiveChatId(broadcast.getSnippet().getLiveChatId());
                    broadcastInfo.setTitle(broadcast.getSnippet().getTitle());
                    broadcastInfo.setThumbnail(broadcast.getSnippet().getThumbnails().getDefault().getUrl());
                    broadcastInfo.setBoundStreamId(broadcast.getContentDetails().getBoundStreamId());
                }
            }
            // The stream lookup runs only when a broadcast was chosen, and asks for the stream
            // whose id the broadcast is bound to.
            if(broadcastInfo != null) {
                YouTube.LiveStreams.List streamRequest = mService.liveStreams()
                        .list("id, snippet, cdn, status");

                LiveStreamListResponse streamResponse = streamRequest.setId(broadcastInfo.getBoundStreamId()).execute();
                List<LiveStream> streams = streamResponse.getItems();
                for(LiveStream stream : streams) {
                    RyudLog.append("LiveStream", stream.toPrettyString());
                    // Each default stream replaces streamInfo, so the last one in the response is
                    // kept; its ingestion address and stream name are copied for the caller.
                    if(stream.getSnippet().getIsDefaultStream()) {
                        streamInfo = new LiveStreamInfo();
                        streamInfo.setChannelId(stream.getSnippet().getChannelId());
                        streamInfo.setIngestionAddress(stream.getCdn().getIngestionInfo().getIngestionAddress());
                        streamInfo.setStreamName(stream.getCdn().getIngestionInfo().getStreamName());
                        streamInfo.setChannelId(stream.getSnippet().getChannelId());
                        streamInfo.setDefaultStream(true);
                        streamInfo.setId(stream.getId());
                    }
                }
            }
            

            // No matching broadcast leaves both parts null, and a broadcast with no default stream
            // leaves only the stream null; the listener still gets a non-null LiveInfo.
            liveInfo.setLiveBroadcastInfo(broadcastInfo);
            liveInfo.setLiveStreamInfo(streamInfo);
            return liveInfo;
        }

        @Override
        protected void onPreExecute() {
            infoListener.onPreExecuteLiveInfo();
        }
        @Override
        protected void onPostExecute(LiveInfo info) {
            infoListener.responseLiveInfo(info);
        }
        @Override
        protected void onCancelled() {
            infoListener.onCancelledLiveInfo(mLastError);
        }
    }

    /**
     * Reads the current concurrent viewer count of a live video whose id is the broadcast id.
     */
    public static class RequestLiveViewer extends AsyncTask<Void, Void, BigInteger> {
        private com.google.api.services.youtube.YouTube mService = null;
        private Exception mLastError = null;
        private OnResponseLiveViewerListener infoListener = null;
        private String broadcastId = null;

        public RequestLiveViewer(GoogleAccountCredential credential, String broadcastId,
                               OnResponseLiveViewerListener infoListener) {
            init(credential, infoListener);
            this.broadcastId = broadcastId;
        }

        void init(GoogleAccountCredential credential,
                  OnResponseLiveViewerListener infoListener) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            this.infoListener = infoListener;
            mService = new com.google.api.services.youtube.YouTube.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName("YouTube Data API Android Quickstart")
                    .build();
        }
        @Override
        protected BigInteger doInBackground(Void... params) {
            try {
                return getDataFromApi();
            } catch (Exception e) {
                mLastError = e;
                cancel(true);
                return null;
            }
        }
        private BigInteger getDataFromApi() throws IOException {
            BigInteger viewers = null;
            // Only the liveStreamingDetails part is requested, which is where the concurrent
            // viewer count lives.
            YouTube.Videos.List videoRequest = mService.videos().list("liveStreamingDetails").setId(broadcastId);
            VideoListResponse videoResponse = videoRequest.execute();

            List<Video> videos = videoResponse.getItems();
            // With several videos the last one's count is kept; with none the result stays null,
            // and the count itself is null when the response omits it, so the listener must accept
            // null.
            for(Video video : videos) {
                RyudLog.append("ApiService", video.toPrettyString());
                viewers = video.getLiveStreamingDetails().getConcurrentViewers();
            }
            return viewers;
        }

        @Override
        protected void onPreExecute() {
            infoListener.onPreExecuteLiveViewer();
        }
        @Override
        protected void onPostExecute(BigInteger viewer) {
            RyudLog.append("ApiService", "output is null ? " + (viewer==null));
            infoListener.responseLiveViewer(viewer);
        }
        @Override
        protected void onCancelled() {
            infoListener.onCancelledLiveViewer(mLastError);
        }
    }

    /**
     * Moves a broadcast to the complete lifecycle state, producing no value on success.
     */
    public static class RequestLiveComplete extends AsyncTask<Void, Void, Void> {
        private com.google.api.services.youtube.YouTube mService = null;
        private Exception mLastError = null;
        private OnResponseLiveCompleteListener infoListener = null;
        private String broadcastId = null;

        public RequestLiveComplete(GoogleAccountCredential credential, String broadcastId,
                                 OnResponseLiveCompleteListener infoListener) {
            init(credential, infoListener);
            this.broadcastId = broadcastId;
        }

        void init(GoogleAccountCredential credential,
                  OnResponseLiveCompleteListener infoListener) {
            HttpTransport transport = AndroidHttp.newCompatibleTransport();
            JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();
            this.infoListener = infoListener;
            mService = new com.google.api.services.youtube.YouTube.Builder(
                    transport, jsonFactory, credential)
                    .setApplicationName("YouTube Data API Android Quickstart")
                    .build();
        }
        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The return value is dropped; success is signaled only by reaching onPostExecute.
                getDataFromApi();
                return null;
            } catch (Exception e) {
                mLastError = e;
                cancel(true);
                return null;
            }
        }
        private BigInteger getDataFromApi() throws IOException {
            // Asks the API to transition the broadcast to complete, returning only the id part; an
            // API error throws here and is reported through onCancelledLiveComplete.
            mService.liveBroadcasts().transition("complete", broadcastId, "id").execute();

            return null;
        }

        @Override
        protected void onPreExecute() {
            infoListener.onPreExecuteLiveComplete();
        }
        @Override
        protected void onPostExecute(Void v) {
            // responseLiveViewer on the complete listener is its success callback, called with
            // nothing since the transition's response is not kept.
            infoListener.responseLiveViewer();
        }
        @Override
        protected void onCancelled() {
            infoListener.onCancelledLiveComplete(mLastError);
        }
    }
}
