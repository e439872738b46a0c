package com.mironex.youlouk.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;

import com.hyphenate.EMConversationListener;
import com.hyphenate.EMMessageListener;
import com.hyphenate.EMValueCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMCursorResult;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;
import com.hyphenate.util.EMLog;
import com.mironex.youlouk.App;
import com.mironex.youlouk.adapter.FriendAdapter;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.ClearConvEvent;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.databinding.FragmentMessagesBinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessagesFragment extends Fragment {
    private FragmentMessagesBinding binding;
    private FriendAdapter adapter;
    private EMMessageListener msgListener;
    private EMConversationListener convListener;
    private List<EMConversation> convos;
    private String toke;
    // filled on the chat SDK's thread, read on the main thread
    private Set<String> unreadConvIds = ConcurrentHashMap.newKeySet();

    /**
     * 移除该会话的未读红点，返回之前是否存在未读红点
     **/
    public boolean markConversationAsRead(String conversationId) {
        return unreadConvIds.remove(conversationId);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle bundle) {
        binding = FragmentMessagesBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        binding.loadingView.setVisibility(View.VISIBLE);
        //拿到token后初始化会话列表
        App.shared.token.observe(requireActivity(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                toke = s;
                init();
            }
        });
    }

    private void init() {
        ArrayList<EMConversation> emptyConversations = new ArrayList<EMConversation>();
        ArrayList<UserBase> users = new ArrayList<UserBase>();
        HashSet<String> unreadIds = new HashSet<String>();
        FriendAdapter.ClearConversationsLister clearLister = new FriendAdapter.ClearConversationsLister() {
            @Override
            public void ClickClear(String conversationId) {
                markConversationAsRead(conversationId);
                //3.清空本地的未读,发送已读回执
                EMLog.d("EMLog", "点击item后的id" + conversationId + "，调用了getUnreadMsgCount和ackConversationRead方法清除本地和服务器中的未读数");
                try {
                    EMClient.getInstance().chatManager().ackConversationRead(conversationId);
                    Log.e("ClickClear", "ackConversationRead: 对方id" + conversationId);
                } catch (HyphenateException e) {
                    Log.e("ClickClear", "ackConversationRead: " + e);
                    e.printStackTrace();
                }
                EMConversation msgConversation = EMClient.getInstance().chatManager().getConversation(conversationId, EMConversation.EMConversationType.Chat, false);
                if (msgConversation != null) {
                    msgConversation.markAllMessagesAsRead();
                    Log.e("ClickClear", "markAllMessagesAsRead:清空本地未读数并刷新数据 " + msgConversation.getUnreadMsgCount());
                    //重新加载聊天列表
                    requireActivity().runOnUiThread(MessagesFragment.this::loadLocalConversations);
                }
            }
        };
        adapter = new FriendAdapter();
        adapter.conversations = emptyConversations;
        adapter.unreadIds = unreadIds;
        adapter.users = users;
        adapter.clearLister = clearLister;
        adapter.fragment = MessagesFragment.this;
        //监听聊天栏会话的变化
        EMClient.getInstance().chatManager().removeConversationListener(convListener);
        convListener = new EMConversationListener() {
            @Override
            public void onConversationUpdate() {
            }

            @Override
            public void onConversationRead(String from, String to) {
                // message read at the other end
                EMLog.d("EMLog", "onConversationRead监听到对方已读from:" + from + "//to:" + to);
            }
        };
        EMClient.getInstance().chatManager().addConversationListener(convListener);

        binding.recyclerView.setLayoutManager(new GridLayoutManager(requireActivity(), 1));
        binding.recyclerView.setAdapter(adapter);

        EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        msgListener = new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                //标记该会话存在未读红点
                for (EMMessage msg : messages) {
                    unreadConvIds.add(msg.getFrom()); // 保存发送方 EaseID
                }

                EMLog.d("EMLog", "onConversationRead监听到新消息" + messages.toString());
                //缓存这个消息
                EMClient.getInstance().chatManager().saveMessage(messages.get(0));
                //监听到新消息并刷新
                requireActivity().runOnUiThread(MessagesFragment.this::loadLocalConversations);
            }
        };

        EMClient.getInstance().chatManager().addMessageListener(msgListener);
        loadLocalConversations();//本地加载
    }

    private void fetchServerConversations() {
        EMClient.getInstance().chatManager().asyncFetchConversationsFromServer(20, "", new EMValueCallBack<EMCursorResult<EMConversation>>() {
            @Override
            public void onSuccess(EMCursorResult<EMConversation> value) {
                //服务器上的最近会话列表
                List<EMConversation> data = value.getData();
                Log.e("loadFetch", "服务端会话数量 = " + data.size());
                // 过滤没有lastMessage的会话
                data.removeIf(conv -> conv.getLastMessage() == null);
                // 按照最后一条消息时间排序（时间倒序，最新的在前）
                Collections.sort(data, (conv1, conv2) -> Long.compare(conv2.getLastMessage().getMsgTime(), conv1.getLastMessage().getMsgTime()));

                //本地没有未读的会话，在服务端会话上也标记为已读
                for (EMConversation serverConv : data) {
                    EMConversation localConv = EMClient.getInstance().chatManager().getConversation(serverConv.conversationId());
                    if (localConv != null && localConv.getUnreadMsgCount() == 0) {
                        serverConv.markAllMessagesAsRead();
                    }
                }

                //拿到指定环信到id集合
                List<String> convIds = new ArrayList<>(data.size());
                for (EMConversation conv : data) {
                    convIds.add(conv.conversationId());
                }
                if (convIds.isEmpty()) {
                    // 服务端也没有会话，展示提示
                    requireActivity().runOnUiThread(() -> {
                        Log.e("MessagesFragment", "当前应该显示 tvIama");
                        binding.emptyImage.setVisibility(View.VISIBLE);
                        binding.recyclerView.setVisibility(View.GONE);
                    });
                } else {
                    // 服务端有会话，显示聊天列表
                    requireActivity().runOnUiThread(() -> {
                        Log.e("MessagesFragment", "当前应该显示 recyler");
                        binding.emptyImage.setVisibility(View.GONE);
                        binding.recyclerView.setVisibility(View.VISIBLE);
                    });
                    //拿id在子线程中去取用户信息
                    new Thread(()-> requestUserInfo(convIds)).start();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e("loadFetch", "服务端会话数量 = " + errorMsg);
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearConv(ClearConvEvent event) {
        Log.e("ATGonClearConv", "onClearConv: 收到了监听消息" + event.conversationId);
        //清除原有未读
        Log.e("ATGonClearConv", "刷新前" + unreadConvIds);
        markConversationAsRead(event.conversationId);
        requireActivity().runOnUiThread(this::logAndReload);
    }

    private void logAndReload() {
        Log.e("ATGonClearConv", "刷新" + unreadConvIds);
        loadLocalConversations();
    }

    private void loadLocalConversations() {
        Map<String, EMConversation> allConversations = EMClient.getInstance().chatManager().getAllConversations();
        //1. 创建一个EMConversation列表
        convos = new ArrayList<>(allConversations.values());
        //2. 移除所有没有消息的会话
        convos.removeIf(conv -> conv.getAllMessages().isEmpty());
        // 按照最后一条消息时间排序（时间倒序，最新的在前）
        Collections.sort(convos, (conv1, conv2) -> Long.compare(conv2.getLastMessage().getMsgTime(), conv1.getLastMessage().getMsgTime()));
        List<String> convIds = new ArrayList<String>(convos.size());
        //3.抽出会话集合里面的id号
        for (EMConversation conv : convos) {
            convIds.add(conv.conversationId());
        }
        //4. 如果没有有效会话，展示提示；否则展示列表
        if (convIds.isEmpty()) {
            requireActivity().runOnUiThread(() -> {
                Log.e("MessagesFragment", "当前应该显示 tvIama");
                binding.loadingView.setVisibility(View.GONE);
                binding.emptyImage.setVisibility(View.VISIBLE);
                binding.recyclerView.setVisibility(View.GONE);
            });
        } else {
            // 有有效会话，显示聊天列表
            requireActivity().runOnUiThread(() -> {
                Log.e("MessagesFragment", "当前应该显示 recyler");
                binding.loadingView.setVisibility(View.GONE);
                binding.emptyImage.setVisibility(View.GONE);
                binding.recyclerView.setVisibility(View.VISIBLE);
            });
            //在子线程中按id获取用户信息
            new Thread(()-> requestUserInfo(convIds)).start();
        }
    }

    private void requestUserInfo(List<String> convIds) {
        new RegisterExample().GetHuanxingMessageUserinfo(convIds, toke, new RegisterExample.GetHuanxingMessageUserinfoLister() {
            @Override
            public void Err(String err) {
                // a screen left before the answer has nothing to show it on
                if (!isAdded()) return;
                requireActivity().runOnUiThread(() -> showErrorNow(err));
            }

            @Override
            public void HuanxUser(List<UserBase> userBases) {
                if (!isAdded()) return;
                // An answer for an older list is dropped: the request for the current list answers too.
                List<String> currentIds = new ArrayList<>(convos.size());
                for (EMConversation conv : convos) {
                    currentIds.add(conv.conversationId());
                }
                if (!currentIds.equals(convIds)) {
                    return;
                }
                // 建立 hx_username → UserBase 的映射
                Map<String, UserBase> userMap = new HashMap<>(userBases.size());
                for (UserBase user : userBases) {
                    userMap.put(user.getHx_username(), user);
                }

                // 与 convos 一致的顺序构造新的 UserBase 列表
                List<UserBase> sortedUsers = new ArrayList<>(convos.size());
                for (EMConversation conv : convos) {
                    UserBase user = userMap.get(conv.conversationId());
                    if (user != null) {
                        sortedUsers.add(user);
                    } else {
                        sortedUsers.add(new UserBase());
                    }
                }
                requireActivity().runOnUiThread(() -> applyUsers(sortedUsers));
            }
        });
    }

    private void showErrorNow(String err) {
        Toast.makeText(getContext(), "获取用户信息失败：" + err, Toast.LENGTH_SHORT).show();
    }

    private void applyUsers(List<UserBase> sortedUsers) {
        adapter.conversations.clear();
        adapter.users.clear();
        adapter.unreadIds.clear();
        adapter.conversations.addAll(convos);
        adapter.users.addAll(sortedUsers);
        adapter.unreadIds.addAll(unreadConvIds);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ATGonClearConv", "onDestroy: ");
        EventBus.getDefault().unregister(this);
        if (msgListener != null) {
            EMClient.getInstance().chatManager().removeMessageListener(msgListener);
        }
        EMClient.getInstance().chatManager().removeConversationListener(convListener);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("ATGonClearConv", "onStart: ");
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

}
