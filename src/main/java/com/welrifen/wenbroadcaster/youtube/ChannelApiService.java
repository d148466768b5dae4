/*
 * Wraps Google OAuth token handling and several YouTube Data API v3 reads behind static methods
 * that report back through listener callbacks. Each public request first goes through
 * refreshToken. It either reuses the access token stored in OptionHelper or swaps the stored
 * refresh token for a new one. It then calls a private method that reads the token back from
 * OptionHelper and enqueues the Retrofit call. requestToken must have succeeded once before this,
 * so that a refresh token and refresh time are stored. The static Retrofit services are created
 * lazily by init(). The static fields also hold the last broadcast and stream lookups and two
 * timestamps that limit chat and viewer polls to one per five seconds.
 */
package com.welrifen.wenbroadcaster.youtube;

import android.util.Log;

import com.welrifen.wenbroadcaster.util.OptionHelper;
import com.welrifen.wenbroadcaster.util.RyudLog;
import com.welrifen.wenbroadcaster.youtube.obj.ChannelInfo;
import com.welrifen.wenbroadcaster.youtube.obj.ChatList;
import com.welrifen.wenbroadcaster.youtube.obj.ChatObj;
import com.welrifen.wenbroadcaster.youtube.obj.LiveBroadcastInfo;
import com.welrifen.wenbroadcaster.youtube.obj.LiveInfo;
import com.welrifen.wenbroadcaster.youtube.obj.LiveStreamInfo;
import com.welrifen.wenbroadcaster.youtube.obj.RefreshToken;
import com.welrifen.wenbroadcaster.youtube.obj.ResultToken;
import com.welrifen.wenbroadcaster.youtube.obj.retrofit.Channel;
import com.welrifen.wenbroadcaster.youtube.obj.retrofit.ErrorBody;
import com.welrifen.wenbroadcaster.youtube.obj.retrofit.LiveBroadcast;
import com.welrifen.wenbroadcaster.youtube.obj.retrofit.LiveChatMessages;
import com.welrifen.wenbroadcaster.youtube.obj.retrofit.LiveStream;
import com.welrifen.wenbroadcaster.youtube.obj.retrofit.Videos;

import java.io.IOException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public class ChannelApiService {

    public static final String TAG = ChannelApiService.class.getSimpleName();

    /**
     * Sent as client_id in the consent URL, the code exchange and the refresh request; neither
     * token request in this class sends a client secret.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";

    /**
     * Consent page the user opens first. response_type=code makes it return an authorization code,
     * which is then passed to requestToken. access_type=offline asks Google to issue a refresh
     * token alongside the access token. The out-of-band redirect URI means the code is shown to
     * the user instead of being redirected to a server.
     */
    public static final String URL_AUTH = "https://accounts.google.com/o/oauth2/auth?client_id="
            + CLIENT_ID
            + "&redirect_uri="+OauthApi.OAUTH_REDIRECT_URI
            + "&scope="+OauthApi.REQUEST_CODE_SCOPE
            + "&response_type=code&access_type=offline";

    /**
     * Exchanges a one-time authorization code for tokens; the code, client id, redirect URI and
     * grant type all travel as query parameters of a POST. The result arrives asynchronously on
     * the listener.
     */
    public static void requestToken(String code,final AccessTokenListener tokenListener){
        Log.d("Code","code - "+code);
        // Both Retrofit services are built together, so checking oauth alone is enough to know
        // init() has run.
        if(oauth == null){
            init();
        }
        final Call<ResultToken> tokenCall = oauth.requestToken(code,CLIENT_ID,OauthApi.OAUTH_REDIRECT_URI,OauthApi.REQUEST_GRANT_TYPE);
        tokenCall.enqueue(new Callback<ResultToken>() {
            @Override
            public void onResponse(Call<ResultToken> call, Response<ResultToken> response) {
                if(response.isSuccessful()){
                    RyudLog.append("requestToken",response.body().toString());
                    // The access token, refresh time and refresh token are stored before the
                    // listener runs, so a listener that immediately calls requestChannels or
                    // similar finds a fresh token and skips a refresh.
                    OptionHelper.setAccessToken(response.body().getAccess_token());
                    // Stamps the current time, which refreshToken compares against to decide
                    // whether the access token can be reused.
                    OptionHelper.setRefreshTime();
                    OptionHelper.setRefreshToken(response.body().getRefresh_token());
                    tokenListener.onGainAccess(response.body().getAccess_token(),response.body().getRefresh_token());
                }else{
                    Log.d("requestToken","isNotSuccessful");
                    try {
                        // Reading the error body can throw; in that case the exception is only
                        // printed and the listener receives no callback.
                        tokenListener.onFailedAccess(response.errorBody().string());
                    } catch (Exception e) {e.printStackTrace();}
                }
            }

            @Override
            public void onFailure(Call<ResultToken> call, Throwable t) {
                Log.d("requestToken","onFailure");
                t.printStackTrace();
                // Network-level failure (no HTTP response); the listener receives the throwable's
                // toString as the message.
                tokenListener.onFailedAccess(t.toString());
            }
        });

    }
    /**
     * Callbacks for the initial code exchange; only one of the two methods is called per request,
     * and possibly neither if reading the error body throws.
     */
    public interface AccessTokenListener{
        void onGainAccess(String accessToken,String refreshToken);
        void onFailedAccess(String message);
    }

    /**
     * Shared Retrofit objects and service proxies, all null until init() runs and never reset
     * afterwards.
     */
    private static Retrofit oauthRetrofit;
    private static Retrofit youtubeRetrofit;
    private static YoutubeApi youtubeApi;
    private static OauthApi oauth;

    /**
     * Two Retrofit instances are needed because the OAuth and YouTube endpoints have different
     * base URLs. Both use Gson to map JSON replies into the result classes.
     */
    static void init(){
        oauthRetrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl(OauthApi.base).build();
        oauth = oauthRetrofit.create(OauthApi.class);
        youtubeRetrofit = new Retrofit.Builder().addConverterFactory(GsonConverterFactory.create()).baseUrl(YoutubeApi.base).build();
        youtubeApi = youtubeRetrofit.create(YoutubeApi.class);
    }




    /**
     * Results of the most recent liveInfo run. broadcastInfo is cleared at the start of each run.
     * streamInfo is only written when a default stream is found, so otherwise it keeps its earlier
     * value (null before any match).
     */
    static LiveBroadcastInfo broadcastInfo;
    static LiveStreamInfo streamInfo;

    /**
     * Ensures a valid access token first, then fetches the user's own channel; a refresh failure
     * is turned into an Exception for onCancelledChannelInfo.
     */
    public static void requestChannels(final ApiService.OnResponseChannelInfoListener listener){
        refreshToken(new RefreshTokenListener() {
            @Override
            public void onGainRefresh(String accessToken) {
                channelsList(listener);
            }

            @Override
            public void onFailedRefresh(String message) {
                Log.d(TAG,message.toString());
                listener.onCancelledChannelInfo(new Exception(message));
            }
        });
    }
    /**
     * Same refresh-then-call pattern as requestChannels, ending in liveInfo.
     */
    public static void requestLiveInfo(final ApiService.OnResponseLiveInfoListener listener){
        refreshToken(new RefreshTokenListener() {
            @Override
            public void onGainRefresh(String accessToken) {
                liveInfo(listener);
            }

            @Override
            public void onFailedRefresh(String message) {
                Log.d(TAG,"requestLiveInfo _ RefreshToekn _ onFailedRefresh - "+message);
                listener.onCancelledLiveInfo(new Exception(message));
            }
        });
    }
    /**
     * Wall-clock millis of the last accepted chat request; starting at 0 lets the first call
     * through.
     */
    private static long lastCall=0 ;
    public static void requestLiveChatMessages(final String id, final String token, final ApiService.OnResponseChatListListener listener){
        Log.d("API_CALL","requestLiveChatMessages");

        // Calls arriving within 5000 ms of the last accepted one return without any callback.
        // Example: lastCall 10000, a call at 14000 tests 15000 < 14000, which is false, so it is
        // dropped; a call at 15001 passes. The stamp is taken before the refresh, so attempts that
        // later fail still count.
        if((lastCall+5000)<System.currentTimeMillis()){
            lastCall = System.currentTimeMillis();
            refreshToken(new RefreshTokenListener() {
                @Override
                public void onGainRefresh(String accessToken) {

                    liveChatMessages(id, token, listener);

                }

                @Override
                public void onFailedRefresh(String message) {
                    Log.d(TAG,message.toString());
                    // The page token is handed back so the caller can retry the same page.
                    listener.onCancelledChatList(new Exception(message), token);
                }
            });
        }
    }

    /**
     * Its own timestamp, so viewer-count polling and chat polling do not block each other.
     */
    private static long lastCallByVCount=0 ;
    public static void requestLiveViewCount(final String id,final ApiService.OnResponseLiveViewerListener listener) {
        if((lastCallByVCount+5000)<System.currentTimeMillis()){
            lastCallByVCount = System.currentTimeMillis();
            refreshToken(new RefreshTokenListener() {
                @Override
                public void onGainRefresh(String accessToken) {
                    liveView(id,listener);

                }

                @Override
                public void onFailedRefresh(String message) {
                    Log.d(TAG, message.toString());
                    listener.onCancelledLiveViewer(new Exception(message));
                }
            });
        }
    }

    /**
     * Delivers a usable access token to the listener. If the stored token is still fresh, the
     * callback runs synchronously on the caller's thread; otherwise it runs from the Retrofit
     * callback after a refresh request. getRefreshTime is in seconds, since it is compared against
     * currentTimeMillis / 1000. Example: stored 1000, now 4400 gives 4500 > 4400, so it is reused;
     * at now 4500 the test fails and a refresh is requested.
     */
    public static void refreshToken(RefreshTokenListener tokenListener){
        if(oauth == null){
            init();
        }
        // The stored access token is reused while it is younger than 3500 seconds
        if((OptionHelper.getRefreshTime()+3500) > (System.currentTimeMillis()/1000)){
            tokenListener.onGainRefresh(OptionHelper.getAccessToken());
        }else{
            // Read from what requestToken stored. A successful refresh updates only the access
            // token and refresh time, never this value.
            String thisToken = OptionHelper.getRefreshToken();
            Log.d(TAG,"CLIENT_ID - "+CLIENT_ID+"\nREFRESH_GRANT_TYPE - " +OauthApi.REFRESH_GRANT_TYPE);
            final Call<RefreshToken> call = oauth.refreshToken(CLIENT_ID,thisToken,OauthApi.REFRESH_GRANT_TYPE);
            call.enqueue(new Callback<RefreshToken>() {
                @Override
                public void onResponse(Call<RefreshToken> call, Response<RefreshToken> response) {
                    if(response.isSuccessful()){
                        RyudLog.append("refreshToken",response.body().toString());
                        // Resetting the refresh time restarts the 3500-second reuse window from
                        // now.
                        OptionHelper.setAccessToken(response.body().getAccess_token());
                        OptionHelper.setRefreshTime();
                        tokenListener.onGainRefresh(response.body().getAccess_token());
                    }else{
                        try {
                            ErrorBody errorBody = (ErrorBody) youtubeRetrofit.responseBodyConverter(ErrorBody.class,ErrorBody.class.getAnnotations()).convert(response.errorBody());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG,"refreshToekn failed");
                        // The listener gets only the HTTP status, for example "refreshToken failed
                        // - 400".
                        tokenListener.onFailedRefresh("refreshToken failed - " + response.code());
                    }
                }

                @Override
                public void onFailure(Call<RefreshToken> call, Throwable t) {
                    Log.d(TAG,"refreshToekn failure");
                    t.printStackTrace();
                    tokenListener.onFailedRefresh(t.toString());
                }
            });
        }
    }


    /**
     * Callbacks used by every public request to continue after a token check; onFailedRefresh
     * carries a text message, not an exception.
     */
    public interface RefreshTokenListener{
        void onGainRefresh(String accessToken);
        void onFailedRefresh(String message);
    }

    /**
     * Both methods post to the same token endpoint; only grant_type and the supplied credential
     * decide between a code exchange and a refresh.
     */
    public interface OauthApi{
        String base = "https://accounts.google.com/";

        @POST("o/oauth2/token")
        Call<ResultToken> requestToken(@Query("code")String authCode,@Query("client_id") String clientId,@Query("redirect_uri") String redirectUri,@Query("grant_type") String grantType);

        @POST("o/oauth2/token")
        Call<RefreshToken> refreshToken(@Query("client_id")String clientId,@Query("refresh_token") String refreshToken,@Query("grant_type") String grantType);


        String OAUTH_REDIRECT_URI = "urn:ietf:wg:oauth:2.0:oob";
        String REQUEST_CODE_SCOPE = "https://www.googleapis.com/auth/youtube";
        String REQUEST_GRANT_TYPE = "authorization_code";
        String REFRESH_GRANT_TYPE = "refresh_token";
    }


    /**
     * Every call passes the access token as the access_token query parameter instead of an
     * Authorization header; part selects which resource sections the reply contains.
     */
    public interface YoutubeApi {
        String base = "https://www.googleapis.com/youtube/v3/";

        //Channel
        @GET("channels")
        Call<Channel> requestChannels(@Query("access_token") String accessToken,@Query("part") String part,@Query("mine") String mine);

        //LiveBroadCast
        @GET("liveBroadcasts")
        Call<LiveBroadcast> requestLiveBroadcasts(@Query("access_token") String accessToken,@Query("part") String part,@Query("broadcastType") String broadcastType,@Query("broadcastStatus") String broadcastStatus);

        //Stream
        @GET("liveStreams")
        Call<LiveStream> requestLiveStreams(@Query("access_token") String accessToken,@Query("part") String part,@Query("id") String streamId);
        @GET("liveStreams")
        Call<String> requestLiveStreams2(@Query("access_token") String accessToken,@Query("part") String part,@Query("id") String streamId);


        //ChatMessages
        @GET("liveChat/messages")
        Call<LiveChatMessages> requestLiveChatMessages(@Query("access_token") String accessToken,@Query("liveChatId") String broadcastLiveChatId,@Query("part") String part,@Query("pageToken") String pageToken);

        //Videos
        @GET("videos")
        Call<Videos> requestLiveViewCount(@Query("access_token") String accessToken,@Query("id") String broadcastId,@Query("part") String part);

    }

    /**
     * Notifies onPreExecuteChannelInfo, then asks for the caller's own channel (mine=true) with
     * its snippet. Only the first returned item is turned into a ChannelInfo with id, title and
     * default thumbnail URL. The token is read from OptionHelper, where refreshToken has just
     * placed it.
     */
    private static void channelsList(final ApiService.OnResponseChannelInfoListener listener){
        if(oauth == null){
            init();
        }
        listener.onPreExecuteChannelInfo();
        String thisToken = OptionHelper.getAccessToken();
        Call<Channel> call = youtubeApi.requestChannels(thisToken,"snippet","true");
        call.enqueue(new Callback<Channel>() {
            @Override
            public void onResponse(Call<Channel> call, Response<Channel> response) {
                if(response.isSuccessful()){
                    // An empty item list produces no callback at all, neither a response nor a
                    // cancel.
                    if(response.body().getItems().size() > 0){
                        Channel channel = response.body();
                        ChannelInfo info = new ChannelInfo();
                        info.setChannelId(channel.getItems().get(0).getId());
                        info.setName(channel.getItems().get(0).getSnippet().getTitle());
                        info.setThumbNail(channel.getItems().get(0).getSnippet().getThumbnail().getDefault().getUrl());
                        listener.responseChannelInfo(info);
                    }
                }else{
                    try {
                        // youtubeRetrofit is used here only for its Gson converter to parse the
                        // error body into ErrorBody.
                        ErrorBody errorBody = (ErrorBody) youtubeRetrofit.responseBodyConverter(ErrorBody.class,ErrorBody.class.getAnnotations()).convert(response.errorBody());
                        // The cancel message is the top-level message from the parsed error JSON.
                        listener.onCancelledChannelInfo(new Exception(errorBody.getError().getMessage()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Channel> call, Throwable t) {
                listener.onCancelledChannelInfo((Exception) t);
            }
        });
    }

    /**
     * Two chained requests. The first lists broadcasts and picks one; the second fetches the
     * stream bound to that broadcast. The listener then gets a LiveInfo pairing the two.
     * onPreExecuteLiveInfo fires before anything is sent.
     */
    private static void liveInfo(final ApiService.OnResponseLiveInfoListener listener){
        if(oauth == null){
            init();
        }

        listener.onPreExecuteLiveInfo();
        // Cleared so the null check in the loop below can pick the first match from this reply,
        // not one left over from a previous run.
        broadcastInfo = null;

        String thisToken = OptionHelper.getAccessToken();
        Call<LiveBroadcast> call = youtubeApi.requestLiveBroadcasts(thisToken, "id, snippet, contentDetails, status","all","all");

        call.enqueue(new Callback<LiveBroadcast>() {
            @Override
            public void onResponse(Call<LiveBroadcast> call, Response<LiveBroadcast> response) {
                if(response.isSuccessful()){
                    LiveBroadcast liveBroadcast = response.body();
                    for(LiveBroadcast.Item item : liveBroadcast.getItems()){
                        // A broadcast qualifies if it is the default broadcast, its lifecycle is
                        // neither complete nor revoked, and it has a bound stream id. The null
                        // check keeps the first qualifier. Example: [default complete, default
                        // live bound to X, default upcoming bound to Y] selects the one bound to
                        // X.
                        if(broadcastInfo == null && item.getSnippet().getIsDefaultBroadcast()==true){
                            if(!item.getStatus().getLifeCycleStatus().equals("complete")&& !item.getStatus().getLifeCycleStatus().equals("revoked")){
                                if(item.getContentDetails().getBoundStreamId() != null){
                                    broadcastInfo = new LiveBroadcastInfo();
                                    broadcastInfo.setChannelId(item.getSnippet().getChannelId());
                                    broadcastInfo.setDefaultBroadcast(true);
                                    broadcastInfo.setId(item.getId());
                                    broadcastInfo.setLiveChatId(item.getSnippet().getLiveChatId());
                                    broadcastInfo.setTitle(item.getSnippet().getTitle());
                                    broadcastInfo.setThumbnail(item.getSnippet().getThumbnails().getDefault().getUrl());
                                    broadcastInfo.setBoundStreamId(item.getContentDetails().getBoundStreamId());
                                    Log.d("LiveBroadcasts",item.toString());
                                }
                            }
                        }
                    }
                    if(broadcastInfo != null){
                        Log.d(TAG,"requestLiveStreams");
                        Log.d(TAG,"params \npart - cdn, snippet\nBountDtreamId - "+broadcastInfo.getBoundStreamId());
                        // Reuses the token captured by the enclosing method rather than reading
                        // OptionHelper again.
                        Call<LiveStream> streamInfoCall = youtubeApi.requestLiveStreams(thisToken,"cdn, snippet",broadcastInfo.getBoundStreamId());
                        streamInfoCall.enqueue(new Callback<LiveStream>() {
                            @Override
                            public void onResponse(Call<LiveStream> call, Response<LiveStream> response) {
                                if(response.isSuccessful()){
                                    for(LiveStream.Item item : response.body().getItems()){
                                        Log.d("LiveStreams",item.toString());
                                        // With no null check here, several default streams leave
                                        // the last one in streamInfo. If there is none, the
                                        // earlier value stays, and the LiveInfo is still sent.
                                        if(item.getSnippet().getIsDefaultStream()==true){
                                            streamInfo = new LiveStreamInfo();
                                            streamInfo.setChannelId(item.getSnippet().getChannelId());
                                            streamInfo.setIngestionAddress(item.getCdn().getIngestionInfo().getIngestionAddress());
                                            streamInfo.setStreamName(item.getCdn().getIngestionInfo().getStreamName());
                                            streamInfo.setDefaultStream(true);
                                            streamInfo.setId(item.getId());
                                        }
                                    }
                                    LiveInfo liveInfo = new LiveInfo();
                                    liveInfo.setLiveBroadcastInfo(broadcastInfo);
                                    liveInfo.setLiveStreamInfo(streamInfo);
                                    listener.responseLiveInfo(liveInfo);
                                }else{
                                    try {
                                        // The error body is only logged; the cancel carries the
                                        // HTTP status code.
                                        Log.d("liveInfo","isNotSuccessful - "+response.errorBody().string());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    listener.onCancelledLiveInfo(new Exception("liveStreams failed - " + response.code()));
                                }
                            }

                            @Override
                            public void onFailure(Call<LiveStream> call, Throwable t) {
                                Log.d("liveInfo","onFailure");
                                t.printStackTrace();
                                listener.onCancelledLiveInfo((Exception) t);
                            }
                        });
                    }else{
                        // a successful reply has no error body: no broadcast qualified
                        Log.d("liveInfo","no default, active broadcast with a bound stream");
                        listener.onCancelledLiveInfo(new Exception("no default, active broadcast with a bound stream"));
                    }
                }else{
                    try {
                        ErrorBody errorBody = (ErrorBody) youtubeRetrofit.responseBodyConverter(ErrorBody.class,ErrorBody.class.getAnnotations()).convert(response.errorBody());
                        // The cancel message is the reason field of the first entry in the error's
                        // errors list.
                        listener.onCancelledLiveInfo(new Exception(errorBody.getError().getErrors().get(0).getReason()));
                        Log.d("liveInfo","isNotSuccess - "+errorBody.toString());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<LiveBroadcast> call, Throwable t) {
                Log.d("liveInfo","onFailure");
                listener.onCancelledLiveInfo((Exception) t);
            }
        });
    }

    /**
     * Fetches one page of chat for the given liveChatId. A null pageToken asks for the first page.
     * Each message keeps its reply order and becomes a ChatObj with text, author channel, display
     * name, avatar and role flags. The reply's next page token is returned so the caller can pass
     * it to the next requestLiveChatMessages call.
     */
    private static void liveChatMessages(final String id, final String token, final ApiService.OnResponseChatListListener listener){
        Log.d("API_CALL","liveChatMessages");
        if(oauth == null){
            init();
        }

        String thisToken = OptionHelper.getAccessToken();
        Call<LiveChatMessages> call = youtubeApi.requestLiveChatMessages(thisToken, id,"id,snippet,authorDetails",token);
        call.enqueue(new Callback<LiveChatMessages>() {
            @Override
            public void onResponse(Call<LiveChatMessages> call, Response<LiveChatMessages> response) {
                if(response.isSuccessful()){
                    ArrayList<ChatObj> list = new ArrayList<ChatObj>();
                    ChatList chatList = new ChatList();
                    for(LiveChatMessages.Item item : response.body().getItems()){
                        ChatObj obj = new ChatObj();
                        obj.setMessage(item.getSnippet().getDisplayMessage());
                        obj.setAuthChannelid(item.getSnippet().getAuthorChannelId());
                        obj.setDisplayName(item.getAuthorDetails().getDisplayName());
                        obj.setProfileImageUrl(item.getAuthorDetails().getProfileImageUrl());
                        obj.setVerified(item.getAuthorDetails().getIsVerified());
                        obj.setChatOwner(item.getAuthorDetails().getIsChatOwner());
                        obj.setChatSponsor(item.getAuthorDetails().getIsChatSponsor());
                        obj.setChatModerator(item.getAuthorDetails().getIsChatModerator());
                        list.add(obj);
                    }

                    // The next poll should pass this token back in, or the same messages may be
                    // fetched again.
                    chatList.setNextToken(response.body().getNextPageToken());
                    chatList.setList(list);
                    listener.responseChatList(chatList);
                }else{
                    try {
                        ErrorBody errorBody = (ErrorBody) youtubeRetrofit.responseBodyConverter(ErrorBody.class,ErrorBody.class.getAnnotations()).convert(response.errorBody());
                        // On an HTTP error the original page token is returned with the exception,
                        // unlike the transport-failure path below, which passes null.
                        listener.onCancelledChatList(new Exception(errorBody.getError().getMessage()),token);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<LiveChatMessages> call, Throwable t) {
                listener.onCancelledChatList((Exception) t,null);
            }
        });
    }


    /**
     * Asks the videos endpoint for liveStreamingDetails of the given id and reports the concurrent
     * viewer value. onPreExecuteLiveViewer fires before the request is sent.
     */
    private static void liveView(final String id,final ApiService.OnResponseLiveViewerListener listener){
        Log.d("API_CALL","liveView");
        if(oauth == null){
            init();
        }
        listener.onPreExecuteLiveViewer();
        String thisToken = OptionHelper.getAccessToken();
        RyudLog.append("LivewView",id+", liveStreamingDetails");
        Call<Videos> call = youtubeApi.requestLiveViewCount(thisToken,id,"liveStreamingDetails");
        call.enqueue(new Callback<Videos>() {
            @Override
            public void onResponse(Call<Videos> call, Response<Videos> response) {

                if(response.isSuccessful()){
                    // One responseLiveViewer call per returned item; an unknown id yields an empty
                    // list and therefore no callback.
                    for(Videos.Item item : response.body().getItems()){
                        listener.responseLiveViewer(item.getLiveStreamingDetails().getConcurrentViewers());
                    }
                }else{
                    try {
                        ErrorBody errorBody = (ErrorBody) youtubeRetrofit.responseBodyConverter(ErrorBody.class,ErrorBody.class.getAnnotations()).convert(response.errorBody());
                        listener.onCancelledLiveViewer(new Exception(errorBody.getError().getMessage()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<Videos> call, Throwable t) {
                listener.onCancelledLiveViewer((Exception) t);
            }
        });
    }

}
