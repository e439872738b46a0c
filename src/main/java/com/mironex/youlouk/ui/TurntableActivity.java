package com.mironex.youlouk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import cin.novelad.ads.CinGeneralAd;
import cin.novelad.ads.MyAdManager;
import cin.novelad.ads.db.DataSet;
import cin.novelad.ads.model.AdUnit;

import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.Utils.DialogUtils;
import com.mironex.youlouk.Utils.WheelPanView;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.RewardItem;
import com.mironex.youlouk.base.UpdateUser;
import com.mironex.youlouk.databinding.ActivityTurntableBinding;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.IntConsumer;

import org.greenrobot.eventbus.EventBus;

public class TurntableActivity extends BaseActivity {
    private ActivityTurntableBinding binding;

    private CinGeneralAd extraSpinAd;
    private String toke;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityTurntableBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.wr),
                (v, insets) -> {
                    final Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    // Apply the system bar insets as padding to the view.
                    v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
                    // Returning the insets unconsumed lets child views still receive them.
                    return insets;
                });
        this.getWindow().setStatusBarColor(Color.parseColor("#FEFDEA"));//修改状态栏颜色
        // Start the button disabled
        binding.spinButton.setEnabled(false);

        // Each token emission refetches the wheel's reward items and the spin count, and only then
        // enables the spin button, so no spin can start before a token exists.
        App.instance.tokenLiveData.observe(this, token -> {
            toke = token;
            new RegisterExample().GetTheProbabilityOfTheRoulette(token, new RegisterExample.GetTreasureChestRewards() {
                @Override
                public void GetTreasure(final List<RewardItem> items) {
                    Log.d("TurntableActivityh", "预设的: " + items.toString());
                    binding.wheelPanView.setRewardItems(items);// 赋值转盘奖励
                }

                // Errors are ignored here, so the wheel keeps whatever items it already had.
                @Override
                public void Er(final String error) {
                }
            });
            fetchSpinCount(toke, newCount -> binding.spinCountText.setText(newCount + " Spins"));
            binding.spinButton.setEnabled(true);
        });
        binding.spinButton.setOnClickListener(v -> {
            // Check if the button is enabled
            if (!binding.spinButton.isEnabled()) {
                // If the button is disabled, don't do anything
                return;
            }

            // Disable the button
            binding.spinButton.setEnabled(false);

            // Re-enable the button after a delay
            binding.spinButton.postDelayed(() -> {
                // After 3000ms (3 seconds), re-enable the button
                binding.spinButton.setEnabled(true);
            }, 3000);
            // The count is fetched from the server again before every spin rather than read from
            // the label; a count of zero or less only shows a toast.
            fetchSpinCount(toke, newCount -> {
                if (newCount > 0) {
                    doClick();
                } else {
                    Toast.makeText(this, "Insufficient times", Toast.LENGTH_SHORT).show();
                }
            });
        });
        binding.adButton.setOnClickListener(view -> {
            Click();
        });
        binding.backButton.setOnClickListener(view -> {
            EventBus.getDefault().post(new UpdateUser());
            finish();
        });
    }

    /**
     * Prefers the HUOQUZHUANP unit and falls back to the LOADING unit. Every branch that shows an
     * ad calls showAdForExtraSpin when the ad is dismissed, and every branch re-enables the button
     * right away.
     */
    private void Click() {
        // Start the button click ad disabled
        binding.adButton.setEnabled(false);

        final DataSet dataSet = DataSet.getInstance();
        AdUnit adUnit = dataSet.getAdUnit(DataSet.TARGET_AD_UNIT.HUOQUZHUANP);
        final DataSet.TARGET_AD_UNIT loadingPlacement = DataSet.TARGET_AD_UNIT.LOADING;
        if (null == adUnit) {
            adUnit = dataSet.getAdUnit(loadingPlacement);
        }

        if (null != adUnit && adUnit.supportAdUnit() &&
                AdUnit.REWARDED == adUnit.target) {
            binding.adButton.setEnabled(true);
            extraSpinAd = MyAdManager.getInstance().requestAd(this, adUnit, new CinGeneralAd.RequestCallback() {
                @Override
                public void onCompleted(final boolean requestSucceeded) {
                    // The null check also covers a callback that arrives before requestAd has
                    // returned and the field is assigned. In that case, or on a failed request, it
                    // falls back to loadAndShow with the LOADING unit.
                    if (requestSucceeded && null != extraSpinAd && extraSpinAd.isReady()) {
                        extraSpinAd.setContentCallback(new CinGeneralAd.ContentCallback() {
                            @Override
                            public void dismiss() {
                                super.dismiss();

                                TurntableActivity.this.showAdForExtraSpin();
                            }

                            @Override
                            public void display() {
                                super.display();
                            }
                        });
                        extraSpinAd.show(TurntableActivity.this);
                    } else {
                        // This may be null when no LOADING unit is configured. It is passed on as
                        // is.
                        AdUnit loadingAdUnit = dataSet.getAdUnit(loadingPlacement);
                        MyAdManager.getInstance().loadAndShow(TurntableActivity.this, new CinGeneralAd.ContentCallback() {
                            @Override
                            public void dismiss() {
                                super.dismiss();

                                TurntableActivity.this.showAdForExtraSpin();
                            }

                            @Override
                            public void display() {
                                super.display();
                            }
                        }, loadingAdUnit);
                    }
                }
            });
        } else if (null != adUnit && adUnit.supportAdUnit()) {
            binding.adButton.setEnabled(true);
            AdUnit loadingAdUnit = dataSet.getAdUnit(loadingPlacement);
            MyAdManager.getInstance().loadAndShow(this, new CinGeneralAd.ContentCallback() {
                @Override
                public void dismiss() {
                    super.dismiss();

                    TurntableActivity.this.showAdForExtraSpin();
                }

                @Override
                public void display() {
                    super.display();
                }
            }, loadingAdUnit);
        } else {
            runOnUiThread(() -> {
                Toast.makeText(TurntableActivity.this, "The system is busy. Please try again later.", Toast.LENGTH_SHORT).show();
            });
            binding.adButton.setEnabled(true);
            Log.e("cin_", "Click: 任何广告都没有");
        }
    }

    // 此方法封装了对getSpinRewardCount的调用，并在获取到spinCount之后传递给另一个方法
    private void fetchSpinCount(String token, IntConsumer onCount) {
        new RegisterExample().getSpinRewardCount(token, new RegisterExample.getSpinRewardCountLister() {

            @Override
            public void Err(String s) {
                Toast.makeText(TurntableActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void Callback(int spinCount) {
                onCount.accept(spinCount);
            }
        });
    }

    // 点击唤醒转盘按钮引发的抽奖
    private void doClick() {
        // 开始抽奖模块
        new RegisterExample().retrieveWheelPrize(toke, new RegisterExample.retrieveWheelPrizeLister() {

            @Override
            public void Er(String s) {
                Toast.makeText(TurntableActivity.this, s, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void GetTreasure(RewardItem item) {

                Log.d("TurntableActivityh", "获取id: " + item.getId());
                Log.d("TurntableActivityh", "获取的奖励类型: " + item.getType());
                Log.d("TurntableActivityh", "获取的奖励数量: " + item.getNum());
                Log.d("TurntableActivityh", "获取的奖励toke: " + item.getToken());
                WheelPanView wheelPanView = binding.wheelPanView; // 转盘视图
                int id = item.getId(); // 奖励id
                String rewardToken = item.getToken(); // 奖励toke
                int num = item.getNum(); // 奖励数量
                // Pre-selected ID, correct index and token value correspondingly 预设的id与它正确的索引,对应的token值
                wheelPanView.rewardToken = rewardToken;
                // Token and count are stored on the view before any startRotate call in this
                // callback.
                wheelPanView.rewardNum = num;
                boolean matched = false;
                // Uses the first slot whose id matches the server's prize; later duplicates are
                // never chosen.
                for (int i = 0; i < wheelPanView.dataList.size(); i++) {
                    if (wheelPanView.dataList.get(i).id == id) {
                        wheelPanView.startRotate(i); // 对转盘滚动一次并且转动到id这里
                        matched = true;
                        break;
                    }
                }
                // 没有匹配的id时按权重随机选一个位置
                if (!matched && !wheelPanView.rotating && !wheelPanView.dataList.isEmpty()) {
                    final int randomValue = ThreadLocalRandom.current().nextInt(wheelPanView.totalWeight);
                    int randomIndex = 0;
                    for (int i = 0; i < wheelPanView.cumulativeWeights.length; i++) {
                        if (randomValue < wheelPanView.cumulativeWeights[i]) {
                            randomIndex = i;
                            break;
                        }
                    }
                    wheelPanView.startRotate(randomIndex); // 对转盘滚动一次并且转动到随机选中的位置
                }
                // 都执行完了，重新刷新一次次数
                fetchSpinCount(toke, newCount -> binding.spinCountText.setText(newCount + " Spins"));
            }
        });
        // The listener is set again on every spin, after the prize request has been sent.
        binding.wheelPanView.setRotateListener(new WheelPanView.RotateListener() {
            @Override
            public void rotateEnd(int index, @NonNull final WheelPanView.Data data, final String token, final int num) {
                Log.d("TurntableActivityh", "rotateEnd获取id: " + data.id);
                final String type = data.type;
                Log.d("TurntableActivityh", "rotateEnd获取的奖励类型: " + type);
                Log.d("TurntableActivityh", "rotateEnd获取的奖励数量: " + num);
                Log.d("TurntableActivityh", "rotateEnd获取的奖励toke: " + token);
                // The loading view is shown before the ad and hidden when the ad callback runs.
                // Confirmation is sent after that, so a failed confirm does not leave the loading
                // view up.
                DialogUtils.showRewardDialog(TurntableActivity.this, num, type, (doubleReward, label) -> {
                    runOnUiThread(() -> {
                        binding.loadingView.setVisibility(View.VISIBLE);
                    });
                    if (doubleReward) {
                        // The OK choice watches a rewarded ad and confirms with multiplier "2".
                        // The other choice watches an interstitial and confirms with "1".
                        loadRewardAd(TurntableActivity.this, DataSet.TARGET_AD_UNIT.CLAM2, () -> {// 看第一波广告2倍奖励
                            runOnUiThread(() -> {
                                binding.loadingView.setVisibility(View.GONE);
                            });
                            // The first token identifies the spin result from the wheel; the last
                            // one is the user's session token.
                            ConfirmTheReward("spin", token, "2", toke, new RegisterExample.ConfirmTheRewardLister() {
                                // 通知后端确认奖励
                                @Override
                                public void confirm() {
                                    // 获取次数与转盘奖励
                                    fetchSpinCount(toke, newCount -> binding.spinCountText.setText(newCount + " Spins"));
                                    // The doubled amount shown here must stay in step with the "2"
                                    // multiplier sent to the server.
                                    GetRewardedDialog(num * 2, data.type, TurntableActivity.this);
                                }

                                @Override
                                public void er(String er) {
                                    Toast.makeText(TurntableActivity.this, er, Toast.LENGTH_SHORT).show();
                                }
                            });
                        });
                    } else {
                        AdInterstitial(TurntableActivity.this, DataSet.TARGET_AD_UNIT.CLAM1, () -> {// 看第一波广告插屏
                            runOnUiThread(() -> {
                                binding.loadingView.setVisibility(View.GONE);
                            });
                            ConfirmTheReward("spin", token, "1", toke, new RegisterExample.ConfirmTheRewardLister() {
                                // 通知后端确认奖励
                                @Override
                                public void confirm() {
                                    fetchSpinCount(toke, newCount -> binding.spinCountText.setText(newCount + " Spins"));
                                    GetRewardedDialog(num, data.type, TurntableActivity.this);
                                }

                                @Override
                                public void er(String er) {
                                    Toast.makeText(TurntableActivity.this, er, Toast.LENGTH_SHORT).show();
                                }
                            });
                        });
                    }
                });
            }
        });
    }

    // 再看一个广告额外获得抽奖机会
    private void showAdForExtraSpin() {
        // The server grants the extra spin; the count is refreshed only after it succeeds.
        new RegisterExample().showAdForExtraSpin(toke, new RegisterExample.showAdForExtraSpinLister() {
            @Override
            public void Er(String s) {
            }

            @Override
            public void Callback(String succeed) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TurntableActivity.this, "You've received an extra spin.", Toast.LENGTH_SHORT).show();
                    }
                });
                fetchSpinCount(toke, newCount -> binding.spinCountText.setText(newCount + " Spins"));
            }
        });
    }

    @Override
    public void finish() {
        // Posted on every finish. The back button already posts one before calling finish, so that
        // path posts it twice.
        EventBus.getDefault().post(new UpdateUser());
        super.finish();
    }
}
