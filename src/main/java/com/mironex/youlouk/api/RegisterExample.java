package com.mironex.youlouk.api;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.base.Activity;
import com.mironex.youlouk.base.CashExchange;
import com.mironex.youlouk.base.GiftItem;
import com.mironex.youlouk.base.RewardData;
import com.mironex.youlouk.base.RewardItem;
import com.mironex.youlouk.base.ShortVideo;
import com.mironex.youlouk.base.Tags;
import com.mironex.youlouk.base.UserBase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The client of the app's backend. Every call is asynchronous: it enqueues its request, and its
 * callback answers the listener on the main thread. The token goes in the Authorization header;
 * the base url is the string resource api_base_url.
 */
public class RegisterExample {
    /**
     * Shared by every instance, so all calls reuse one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /**
     * Read when an instance is built, so App.instance must already exist by then.
     */
    private final String baseUrl = App.instance.getString(R.string.api_base_url);

    public interface ReportUserActivityVideoLister {
        void Succeed(String s);

        void Err(String s);
    }

    /**
     * ReturnToKen receives the url of the uploaded file.
     */
    public interface UploadImageLister {
        void ReturnToKen(String url);

        void Err(String s);
    }

    public interface PostTheVideoLister {
        void PostVideo(String s);

        void Err(String s);
    }

    /**
     * GetVideo means the video was approved. Err gets the rejection reason, or the network, HTTP
     * or JSON error text.
     */
    public interface VideoReviewLister {
        void Err(String reason);

        void GetVideo();
    }

    public interface GetVideoLister {
        void GetVideo(List<ShortVideo> videos, int currentPage);

        void Err(String s);
    }

    public interface GetTreasureChestRewardsLister {
        void Rewards(RewardData rewardData);

        void Err(String s);
    }

    public interface ConfirmTheRewardLister {
        void confirm();

        void er(String s);
    }

    public interface UpDateBioLister {
        void Succeed(String s);

        void Err(String s);
    }

    public interface GetMeImageLister {
        void ReturnToKen(UserBase userBase);

        void Err(String s);
    }

    public interface VideoLikeLister {
        void Succeed(String s);

        void Err(String s);
    }

    public interface GetHuanxingMessageUserinfoLister {
        void HuanxUser(List<UserBase> userBases);

        void Err(String s);
    }

    public interface GetExtraLikedYouLister {
        void ReturnMatch(List<UserBase> userBases);

        void Err(String s);
    }

    public interface GetVisitorLister {
        void ReturnMatch(List<UserBase> userBases);

        void Err(String s);
    }

    public interface GetUserIdInfoLister {
        void onSuccess(UserBase userBase);

        void onError(String s);
    }

    /**
     * ReturnToKen receives the HTTP status code, not a token.
     */
    public interface UploadImageProfilePicturesLister {
        void ReturnToKen(int code);

        void Err(String s);
    }

    public interface GetYouLikeLister {
        void ReturnMatch(List<UserBase> userBases);

        void Err(String s);
    }

    public interface GetActivitiesInfoLister {
        void ReturnActivityList(List<Activity> activities);

        void Err(String s);
    }

    public interface ReleaseActivitiesLister {
        void Succeed(String s);

        void Err(String s);
    }

    public interface GetTreasureChestRewards {
        void GetTreasure(List<RewardItem> items);

        void Er(String s);
    }

    public interface getSpinRewardCountLister {
        void Callback(int spinCount);

        void Err(String s);
    }

    public interface retrieveWheelPrizeLister {
        void GetTreasure(RewardItem item);

        void Er(String s);
    }

    public interface showAdForExtraSpinLister {
        void Callback(String s);

        void Er(String s);
    }

    public interface UploadFiltersLister {
        void ReturnToKen(int code);

        void Err(String s);
    }

    public interface OnGiftListLoadedListener {
        void onLoaded(List<GiftItem> gifts);

        void onError(String s);
    }

    public interface sendGiftToUserLiter {
        void onLoaded(String s);

        void onError(String s);
    }

    public interface GetMatchLister {
        void ReturnMatch(List<UserBase> userBases);

        void Err(String s);
    }

    public interface GetLikeYouLister {
        void ReturnMatch(List<UserBase> userBases);

        void Err(String s);
    }

    public interface GetYouExtraLikesLister {
        void ReturnMatch(List<UserBase> userBases);

        void Err(String s);
    }

    public interface claimCountdownRewardListener {
        void Success(RewardData rewardData);

        void Err(String s);
    }

    public interface CashGoldCashLister {
        void Success(List<CashExchange> list);

        void Err(String s);
    }

    /**
     * lastId is the value to pass to GetListMeets for the next page.
     */
    public interface GetListMeetsListener {
        void onSuccess(List<UserBase> users, String lastId);

        void onError(String s);
    }

    public interface GetListUsersListener {
        void onSuccess(List<UserBase> users);

        void onError(String s);
    }

    public interface GetUserTagsListener {
        void GetTags(List<Tags> tags);

        void Err(String s);
    }

    /**
     * Called with the session token and the signed-in user, both read from the reply's data
     * object.
     */
    public interface DeviceLoginLister {
        void onLogin(String token, UserBase user);

        void onError(String s);
    }

    // ---- requests ----

    private Request.Builder request(String path, String token) {
        // A null token still sends the header, as "Bearer " with nothing after it. Login and video
        // review pass null.
        return new Request.Builder().url(baseUrl + path).header("Authorization", "Bearer " + (token == null ? "" : token));
    }

    private void get(String path, String token, Callback callback) {
        client.newCall(request(path, token).get().build()).enqueue(callback);
    }

    private void post(String path, String token, Map<String, Object> body, Callback callback) {
        // With no pairs the body is "{}".
        RequestBody json = RequestBody.create(new Gson().toJson(body), JSON);
        client.newCall(request(path, token).post(json).build()).enqueue(callback);
    }

    private void upload(String path, String token, String part, String fileName, RequestBody file, Callback callback) {
        // One form part holding the file, and no other fields.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(part, fileName, file).build();
        client.newCall(request(path, token).post(body).build()).enqueue(callback);
    }

    /**
     * Arguments alternate a String key and its value. An odd count throws
     * ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException. A repeated
     * key keeps its last value.
     */
    private static Map<String, Object> body(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static RequestBody read(Context context, Uri uri) {
        // The whole content is read into memory before the request is built.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            return RequestBody.create(in.readAllBytes(), MediaType.get("application/octet-stream"));
        } catch (IOException | RuntimeException e) {
            // Any read failure, including a null stream from the resolver, uploads an empty body
            // instead of ending in an error.
            return RequestBody.create(new byte[0], MediaType.get("application/octet-stream"));
        }
    }

    /** What a call does with a 2xx JSON body. */
    private interface JsonAnswer {
        void answer(JSONObject root, int code) throws JSONException;
    }

    /**
     * Adapts a pair of lambdas to JsonCallback, so every call shares its main-thread delivery and
     * its error texts.
     */
    private JsonCallback callback(JsonAnswer ok, Consumer<String> error) {
        return new JsonCallback(this) {
            @Override
            void onJson(JSONObject root, int code) throws JSONException {
                ok.answer(root, code);
            }

            @Override
            void onError(String e) {
                error.accept(e);
            }
        };
    }

    /** A call whose success carries only the server's message. */
    private JsonCallback message(Consumer<String> succeed, Consumer<String> error) {
        // A missing message gives an empty string, which is still passed to succeed.
        return callback((root, code) -> succeed.accept(root.optString("message")), error);
    }

    // ---- sign-in and the signed-in user ----

    /** Registers this device's user on its first call, logs it in on later ones. */
    public void DeviceLogin(String deviceId, DeviceLoginLister lister) {
        // No token exists yet, so the Authorization header goes out empty.
        post("login", null, body("device_id", deviceId), callback((root, code) -> {
            JSONObject data = root.getJSONObject("data");
            // data must hold both token and user. If either is missing, onError runs instead of
            // onLogin.
            lister.onLogin(data.getString("token"), new Gson().fromJson(data.getJSONObject("user").toString(), UserBase.class));
        }, lister::onError));
    }

    /** Once the backend has ended the session, the app signs this device in again with a new token. */
    public void Logout(String token) {
        // A failed logout calls nothing back, and signIn runs only on success.
        post("logout", token, body(), message(m -> App.instance.signIn(), e -> { }));
    }

    /**
     * data is the user object itself.
     */
    public void GetMe(String token, GetMeImageLister lister) {
        get("me", token, callback((root, code) -> lister.ReturnToKen(new Gson().fromJson(root.getJSONObject("data").toString(), UserBase.class)), lister::Err));
    }

    public void UpDateName(String name, String token, UpDateBioLister lister) {
        post("me", token, body("username", name), message(lister::Succeed, lister::Err));
    }

    public void UpDateBio(String bio, String token, UpDateBioLister lister) {
        post("me", token, body("bio", bio), message(lister::Succeed, lister::Err));
    }

    /**
     * Sent as a JSON number, not a string.
     */
    public void UpDateAge(int age, String token, UpDateBioLister lister) {
        post("me", token, body("age", age), message(lister::Succeed, lister::Err));
    }

    public void UpDateLocation(String country, String province, String city, String token, UpDateBioLister lister) {
        post("me", token, body("country", country, "province", province, "city", city), message(lister::Succeed, lister::Err));
    }

    /** religion is the index into the backend's list of religions. */
    public void UpDateReligion(int religion, String token, UpDateBioLister lister) {
        post("me", token, body("religion", religion), message(lister::Succeed, lister::Err));
    }

    /** ethnicity is the index into the backend's list of ethnicities. */
    public void UpDateEthnicity(int ethnicity, String token, UpDateBioLister lister) {
        post("me", token, body("ethnicity", ethnicity), message(lister::Succeed, lister::Err));
    }

    /** "I am into": interest tag ids. */
    public void loadModifyInterestedGroups(List<Integer> tagIds, String token, UpDateBioLister lister) {
        // The ids go as a JSON array of numbers.
        post("me", token, body("i_am_into", tagIds), message(lister::Succeed, lister::Err));
    }

    /** "I am open to": the chosen values. */
    public void loadModifySearch(List<String> values, String token, UpDateBioLister lister) {
        post("me", token, body("i_am_open_to", values), message(lister::Succeed, lister::Err));
    }

    /** "I am": tag ids. */
    public void updateModifyTheAffiliatedGroup(List<Integer> tagIds, String token, UpDateBioLister lister) {
        post("me", token, body("iAm", tagIds), message(lister::Succeed, lister::Err));
    }

    /** Puts the urls first among the profile pictures; answers with the HTTP status. */
    public void UploadImageProfilePictures(List<String> urls, String token, UploadImageProfilePicturesLister lister) {
        // code is the HTTP status, always 2xx on this path, not a field of the body.
        post("me/pictures", token, body("urls", urls), callback((root, code) -> lister.ReturnToKen(code), lister::Err));
    }

    public void UploadFilters(List<String> location, List<Integer> I_am_into, List<Integer> age_range, String sort_by, String token, UploadFiltersLister lister) {
        // Each list goes as a JSON array under the key shown. As with the pictures, the lister
        // receives the HTTP status.
        post("filters", token, body("location", location, "I_am_into", I_am_into, "age_range", age_range, "sort_by", sort_by), callback((root, code) -> lister.ReturnToKen(code), lister::Err));
    }

    public void GetUserTags(String token, GetUserTagsListener listener) {
        get("tags", token, new UserTagsCallback(this, listener));
    }

    // ---- uploads and moderation ----

    public void UploadImage(Context context, String token, File file, UploadImageLister lister) {
        // Sent straight from the file on disk, whereas UploadVideo first reads the whole video
        // into memory.
        upload("upload", token, "file", file.getName(), RequestBody.create(file, MediaType.get("application/octet-stream")), uploaded(lister));
    }

    public void UploadVideo(Context context, String token, Uri video, UploadImageLister lister) {
        // The part is named video.mp4 whatever the uri holds.
        upload("upload", token, "file", "video.mp4", read(context, video), uploaded(lister));
    }

    private JsonCallback uploaded(UploadImageLister lister) {
        // A reply without data.url ends in Err.
        return callback((root, code) -> lister.ReturnToKen(root.getJSONObject("data").getString("url")), lister::Err);
    }

    /** The backend's review of a picked video, before it is uploaded. */
    public void VideoReview(Uri uri, Context context, VideoReviewLister lister) {
        // Sent without a token.
        upload("review", null, "file", "video.mp4", read(context, uri), callback((root, code) -> {
            JSONObject data = root.getJSONObject("data");
            // approved must be present, or the reply fails as JSON and goes to Err. reason may be
            // absent, and then Err gets an empty string.
            if (data.getBoolean("approved")) {
                lister.GetVideo();
            } else {
                lister.Err(data.optString("reason"));
            }
        }, lister::Err));
    }

    // ---- users ----

    public void GetListMeets(String lastId, String token, GetListMeetsListener listener) {
        get("meets?last_id=" + (lastId == null ? "" : lastId), token, new MeetsListCallback(this, listener));
    }

    public void GetListUsers(int page, String token, GetListUsersListener listener) {
        get("users?page=" + page, token, new UsersListCallback(this, listener));
    }

    /**
     * id goes into the path as given.
     */
    public void GetUserIdInfo(String id, String token, GetUserIdInfoLister lister) {
        get("users/" + id, token, new UserIdInfoCallback(this, lister));
    }

    public void GetRootIdInfo(String id, String token, GetUserIdInfoLister lister) {
        get("roots/" + id, token, new RootIdInfoCallback(this, lister));
    }

    public void GetHuanxingMessageUserinfo(List<String> hxUsernames, String token, GetHuanxingMessageUserinfoLister lister) {
        // The usernames go as a JSON array in the body, not in the query.
        post("users/hx", token, body("hx_usernames", hxUsernames), new HuanxingUsersCallback(this, lister));
    }

    public void LikeUser(String id, String targetType, String token, ReportUserActivityVideoLister lister) {
        // targetType says what id refers to. NoLikeUser sends the same fields to a different path.
        post("like", token, body("target_id", id, "target_type", targetType), message(lister::Succeed, lister::Err));
    }

    public void NoLikeUser(String id, String targetType, String token, ReportUserActivityVideoLister lister) {
        post("unlike", token, body("target_id", id, "target_type", targetType), message(lister::Succeed, lister::Err));
    }

    public void CollectedUser(String id, String token, ReportUserActivityVideoLister lister) {
        post("collect", token, body("target_id", id), message(lister::Succeed, lister::Err));
    }

    /** Likes the robot profile, or unlikes it when it is liked already. */
    public void RootLike(String id, String token, ReportUserActivityVideoLister lister) {
        post("roots/" + id + "/like", token, body(), message(lister::Succeed, lister::Err));
    }

    public void BlockUserActivityVideo(String id, String targetType, String token, ReportUserActivityVideoLister lister) {
        post("block", token, body("target_id", id, "target_type", targetType), message(lister::Succeed, lister::Err));
    }

    public void BlockRoot(String id, String token, ReportUserActivityVideoLister lister) {
        post("roots/" + id + "/block", token, body(), message(lister::Succeed, lister::Err));
    }

    public void ReportUserActivityVideo(String id, String targetType, List<String> reasons, String details, String imageUrl, boolean isBlock, String token, ReportUserActivityVideoLister lister) {
        post("report", token, body("target_id", id, "target_type", targetType, "reasons", reasons, "details", details,
                "image_url", imageUrl, "is_block", isBlock), message(lister::Succeed, lister::Err));
    }

    /** Mutual likes. */
    public void GetMatch(int page, int perPage, String token, GetMatchLister lister) {
        get("likes/match?page=" + page + "&per_page=" + perPage, token, new MatchCallback(this, lister));
    }

    public void GetVisitor(int page, int perPage, String token, GetVisitorLister lister) {
        get("visitors?page=" + page + "&per_page=" + perPage, token, new VisitorCallback(this, lister));
    }

    /** Whom I like. */
    public void GetYouLike(String type, int page, int perPage, String token, GetYouLikeLister lister) {
        get("likes/you-like?type=" + type + "&page=" + page + "&per_page=" + perPage, token, new YouLikeCallback(this, lister));
    }

    /** Who likes me. */
    public void GetLikeYou(String type, int page, int perPage, String token, GetLikeYouLister lister) {
        get("likes/like-you?type=" + type + "&page=" + page + "&per_page=" + perPage, token, new LikeYouCallback(this, lister));
    }

    /** Who likes me and is not liked back yet. */
    public void GetExtraLikedYou(int page, int perPage, String token, GetExtraLikedYouLister lister) {
        get("likes/extra-liked-you?page=" + page + "&per_page=" + perPage, token, new ExtraLikedYouCallback(this, lister));
    }

    /** Whom I like and who has not liked me back yet. */
    public void GetYouExtraLikes(int page, int perPage, String token, GetYouExtraLikesLister lister) {
        get("likes/you-extra-likes?page=" + page + "&per_page=" + perPage, token, new YouExtraLikesCallback(this, lister));
    }

    public void SendNotif(String userId, String token, String content, PostTheVideoLister lister) {
        // Answers through PostVideo with the server's message, or an empty string when there is
        // none.
        post("notifications", token, body("user_id", userId, "content", content), callback((root, code) -> lister.PostVideo(root.optString("message")), lister::Err));
    }

    // ---- posts ----

    public void GetUserActivitiesInfo(String userId, int perPage, String token, GetActivitiesInfoLister lister) {
        get("users/" + userId + "/activities?per_page=" + perPage, token, new UserActivitiesCallback(this, lister));
    }

    public void GetMyActivities(String token, GetActivitiesInfoLister lister) {
        get("me/activities", token, new MyActivitiesCallback(this, lister));
    }

    public void ReleaseActivities(String content, List<String> images, String token, ReleaseActivitiesLister lister) {
        post("activities", token, body("content", content, "images", images), message(lister::Succeed, lister::Err));
    }

    // ---- short videos ----

    public void GetVideo(int page, String token, GetVideoLister lister) {
        get("videos?page=" + page, token, new VideoListCallback(this, lister));
    }

    public void PostTheVideo(String videoUrl, String text, String cover, String token, PostTheVideoLister lister) {
        post("videos", token, body("video_url", videoUrl, "video_description", text, "cover", cover), callback((root, code) -> lister.PostVideo(root.optString("message")), lister::Err));
    }

    public void VideoLike(String videoId, String token, VideoLikeLister lister) {
        post("videos/" + videoId + "/like", token, body(), message(lister::Succeed, lister::Err));
    }

    public void VideoNoLike(String videoId, String token, VideoLikeLister lister) {
        post("videos/" + videoId + "/unlike", token, body(), message(lister::Succeed, lister::Err));
    }

    // ---- gold, rewards and the wheel ----

    public void GetTreasureChestRewards(String token, GetTreasureChestRewardsLister lister) {
        post("rewards/chest", token, body(), new TreasureChestRewardsCallback(this, lister));
    }

    /** Claims a chest, wheel or countdown reward once, its num times multiple (1, or 2 after a rewarded ad). */
    public void ConfirmTheReward(String source, String rewardToken, String multiple, String token, ConfirmTheRewardLister lister) {
        // multiple is sent as a JSON string, for example "2", not as a number.
        post("rewards/confirm", token, body("source", source, "reward_token", rewardToken, "multiple", multiple), new ConfirmRewardCallback(this, lister));
    }

    public void claimCountdownReward(String token, claimCountdownRewardListener listener) {
        post("rewards/countdown", token, body(), new CountdownRewardCallback(this, listener));
    }

    public void GetTheProbabilityOfTheRoulette(String token, GetTreasureChestRewards lister) {
        get("wheel/prizes", token, new RoulettePrizesCallback(this, lister));
    }

    public void getSpinRewardCount(String token, getSpinRewardCountLister lister) {
        get("wheel/spins", token, new SpinRewardCountCallback(this, lister));
    }

    public void retrieveWheelPrize(String token, retrieveWheelPrizeLister lister) {
        post("wheel/spin", token, body(), new WheelPrizeCallback(this, lister));
    }

    public void showAdForExtraSpin(String token, showAdForExtraSpinLister lister) {
        post("wheel/extra-spin", token, body(), new ExtraSpinCallback(this, lister));
    }

    public void GoldCash(String token, CashGoldCashLister lister) {
        get("exchange", token, new GoldCashCallback(this, lister));
    }

    public void giftList(String token, OnGiftListLoadedListener listener) {
        get("gifts", token, new GiftListCallback(this, listener));
    }

    /** Sends a gift to a user (rootId 0) or to a robot (userId 0); it costs the sender gold. */
    public void sendGift(int giftId, int userId, int rootId, String token, sendGiftToUserLiter lister) {
        // The id that is not used is sent as 0, not left out.
        post("gifts/send", token, body("gift_id", giftId, "user_id", userId, "root_id", rootId), callback((root, code) -> lister.onLoaded(root.optString("message")), lister::onError));
    }
}
