/*
 * Marks video topics as liked or unliked in the local TopicDao store, reports each change to the
 * like endpoint, and exchanges pending changes with the synclike endpoint. Every public doLike and
 * doUnlike overload funnels into a six-argument version running on an AsyncTask, which sets liked,
 * status (1 liked, 2 unliked) and a version one above the stored row's, saves, then optionally
 * posts through doAction. doAction and syncLikeTopics return the server's reply, so they block for
 * the round trip; the like and unlike paths call them off the caller's thread, while
 * getOnlineLikedTopics calls syncLikeTopics on the caller's own thread.
 */
package com.belvilor.android.tv_vertical_babydance.utils;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.store.dao.DaoManager;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.tv_vertical_babydance.config.ParamBuilder;
import com.belvilor.android.tv_vertical_babydance.provider.WaquAPI;
import com.belvilor.android.tv_vertical_babydance.provider.content.TopicContent;
import com.belvilor.android.tv_vertical_babydance.ui.widget.OnTopicLikedListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏或者非收藏操作帮助类
 */
public class TopicLike {
    /**
     * Sent as the action parameter of the like request: 1 adds the like, 0 removes it.
     */
    public static final int ACTION_LIKE = 1;
    public static final int ACTION_UNLIKE = 0;

    /**
     * Asks for no recommended topics in the reply.
     */
    public static String  doAction(int action, String cid) {
        return doAction(action, cid,0);
    }
    /**
     * Posts cid, action and recommtopicsize as request parameters to the like endpoint, whose URL
     * carries ParamBuilder's common parameters, and returns the reply body; cid may also be a
     * comma-joined list, as doLikeList sends.
     */
    public static String doAction(final int action, String cid,int recommtopicSize) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("cid",cid);
        map.put("action", String.valueOf(action));
        map.put("recommtopicsize", String.valueOf(recommtopicSize));
        HttpRequester httpRequester = new HttpRequester();
        httpRequester.setParams(map);
        ParamBuilder params = new ParamBuilder();
        String url = WaquAPI.parseGetUrl(params.getParamList(), "http://service.example/v3/user/like.json");
       return ServiceManager.getNetworkService().post(url,httpRequester);

    }

    /**
     * Overload chain: a missing sync defaults to true and a missing feedback or referCid to null,
     * all ending in the six-argument doLike.
     */
    public static void doLike(final Topic topic, final boolean showTip, String refer) {
        doLike(topic, showTip, true, refer);
    }

    public static void doLike(final Topic topic, final boolean showTip, String refer, String referCid) {
        doLike(topic, showTip, true, null, refer, referCid);
    }

    public static void doLike(final Topic topic, final boolean showTip, boolean sync, String refer) {
        doLike(topic, showTip, sync, null, refer);
    }

    public static void doLike(final Topic topic, final boolean showTip, boolean sync, OnTopicLikedListener feedback, String refer) {
        doLike(topic, showTip, sync, feedback, refer, null);
    }

    /**
     * 新开线程执行收藏非收藏动作，条目收藏非收藏不做逻辑。
     */
    public static void doLikeAction(final Topic topic, final int action) {
        // The post runs on its own thread and its reply is dropped, so the caller learns nothing
        // of success or failure.
        Thread mLikeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doAction(action, topic.cid);
            }

        });
        mLikeThread.start();

    }

    /**
     * 对视频设置收藏，doUnlike对应，由doLike保证对象的状态。
     *
     * @param topic      准备收藏的视频对象
     * @param openFeed   是否打开反馈
     * @param sync       是否同步后台
     * @param actionFrom 提交行动的方式
     */
    public static void doLike(final Topic topic, final boolean openFeed, final boolean sync, final OnTopicLikedListener feedback, final String actionFrom, final String referCid) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The passed-in object itself is changed on the worker thread; ver becomes one
                // above the stored row's, e.g. stored 4 gives 5, or 1 when the topic is not yet
                // saved, and it travels with each entry generalSyncList sends.
                topic.liked = true;
                topic.status = 1;
                Topic likedTopic = DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", topic.cid);
                topic.ver = likedTopic == null ? 1 : likedTopic.ver + 1;
                //设置序号，收藏时将序号置成最小
                List<Topic> list = DaoManager.getDao(TopicDao.class).getLikedTopics();
                // 设置seq置为最小
                topic.seq = CommonUtil.isEmpty(list) ? 0 : (list.get(0).seq - 1);
                // seq was set one below that of the first topic getLikedTopics returns, e.g. 0
                // gives -1, or 0 when none is liked; the row is saved before any network call, so
                // the local like stands whatever the server replies.
                DaoManager.getDao(TopicDao.class).saveOrUpdate(topic);
                String topicStr = null;
                if(sync){
                    // A feedback listener makes the request ask for 5 recommended topics.
                    int rtNum = feedback != null ? 5 : 0;
                    topicStr = doAction(ACTION_LIKE, topic.cid, rtNum);
                }
                return topicStr;
            }

            @Override
            protected void onPostExecute(String result) {
            }
        }.execute();

    }

    /**
     * 新添加接口对于列表曝光的手动收藏
     *
     * @param topicList 要收藏的视频列表
     */
    public static void doLikeList(final List<Topic> topicList, final BaseAdapter adapter) {
        // A null or empty list does nothing, which also ensures the builder below holds at least
        // one cid.
        if (!CommonUtil.isEmpty(topicList)) {
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    StringBuilder sb = new StringBuilder();
                    for (Topic topic : topicList) {
                        // Each cid gets a leading comma that deleteCharAt(0) strips later, so cids
                        // a and b build ",a,b" and then "a,b", sent in one like request.
                        sb.append(",").append(topic.cid);
                        topic.liked = true;
                        topic.status = 1;
                        Topic likedTopic = DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", topic.cid);
                        topic.ver = likedTopic == null ? 1 : likedTopic.ver + 1;
                        // Unlike doLike, seq keeps the value the topic already has.
                        DaoManager.getDao(TopicDao.class).saveOrUpdate(topic);
                    }
                    sb.deleteCharAt(0);
                    doAction(ACTION_LIKE, sb.toString());
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                }
            }.execute();
        }
    }

    /**
     * 取消收藏
     */
    public static void doUnlike(final Topic topic, final boolean openFeed, String refer) {
        doUnlike(topic, openFeed, true, null, refer);
    }

    /**
     * 取消收藏
     */
    public static void doUnlike(final Topic topic, final boolean openFeed, String refer, String referCid) {
        doUnlike(topic, openFeed, true, null, refer,referCid);
    }

    public static void doUnlike(final Topic topic, final boolean openFeed, final OnTopicLikedListener feedback, String refer) {
        doUnlike(topic, openFeed, true, feedback, refer);
    }

    /**
     * 取消收藏，doLike对应，由doUnLike保证对象的状态。
     *
     * @param topic   准备解除收藏的视频对象
     * @param openFeed 是否打开反馈
     * @param sync    是否同步后台
     */
    public static void doUnlike(final Topic topic, final boolean openFeed, final boolean sync, final OnTopicLikedListener feedback, final String actionFrom) {
        doUnlike(topic, openFeed, sync, feedback, actionFrom, null);
    }

    /**
     * 取消收藏，收藏列表只剩一个时不允许取消
     */
    public static void doUnlike(final Topic topic, final boolean openFeed, final boolean sync, final OnTopicLikedListener feedback, final String actionFrom, final String referCid) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                List<Topic> list = DaoManager.getDao(TopicDao.class).getLikedTopics();
                // Refuses when exactly one topic is liked, whichever topic was passed, and returns
                // false before touching the object or database.
                if (list.size() == 1) {
                    return false;
                }
                topic.liked = false;
                // Status 2 is the unliked code; generalSyncList sends it to the server as 0.
                topic.status = 2;
                Topic likedTopic = DaoManager.getDao(TopicDao.class).getForEq(Topic.class, "cid", topic.cid);
                topic.ver = likedTopic == null ? 1 : likedTopic.ver + 1;
                DaoManager.getDao(TopicDao.class).saveOrUpdate(topic);
                if (sync) {
                    doAction(ACTION_UNLIKE, topic.cid);
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
            }
        }.execute();

    }

    /**
     * 得到在线的收藏列表。
     *
     * @return 同步后本地的收藏视频列表
     */
    public static List<Topic> getOnlineLikedTopics() {
        // Pushes pending local changes and saves the server's topics before reading, so the result
        // reflects both sides.
        syncLikeTopics();
        return DaoManager.getDao(TopicDao.class).getLikedTopics();
    }

    /**
     * 同步收藏的视频
     *
     * @return 是否从服务器取到并保存了视频
     */
    public static boolean syncLikeTopics() {
        ParamBuilder params = new ParamBuilder();
        String url = WaquAPI.parseGetUrl(params.getParamList(), "http://service.example/v3/user/synclike.json");
        Map<String, String> map = new HashMap<String, String>(1);
        // The list value is empty when no local topic awaits syncing.
        map.put("list", generalSyncList());
        HttpRequester httpRequester = new HttpRequester();
        httpRequester.setParams(map);
        String topicStr = ServiceManager.getNetworkService().post(url, httpRequester);
        // Returns false for an empty reply or one whose parsed TopicContent is null or has no
        // topics, leaving the database unchanged.
        if (!TextUtils.isEmpty(topicStr)) {
            TopicContent tc = JsonUtil.fromJson(topicStr, TopicContent.class);
            if (tc != null && !CommonUtil.isEmpty(tc.topics)) {
                for (Topic topic : tc.topics) {
                    // 状态为0时按不赞(2)保存
                    if (topic.status == 0) {
                        topic.status = 2;
                    }
                    DaoManager.getDao(TopicDao.class).saveOrUpdate(topic);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 本地操作需要同步到服务器的列表
     */
    private static String generalSyncList() {
        //将数据库中需要同步的数据同步完毕
        //list中数据：cid:drr:ver:seq，";"分隔
        //list的形式为：list=cid:drr:ver:seq;cid:drr:ver:seq;
        List<Topic> list = DaoManager.getDao(TopicDao.class).getActionTopics();
        if (CommonUtil.isEmpty(list)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        //视频的状态：0=未赞也未不赞，1=赞，2=不赞。
        for (Topic t : list) {
            sb.append(t.cid).append(":");
            // Status 2 is sent as 0, so cid x with status 2, ver 3 and seq -1 appends "x:0:3:-1;",
            // and every entry, the last included, ends with a semicolon.
            sb.append(t.status == 2 ? 0 : t.status).append(":");
            sb.append(t.ver).append(":");
            sb.append(t.seq).append(";");
        }
        return sb.toString();
    }
}
