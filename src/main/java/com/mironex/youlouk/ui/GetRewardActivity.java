package com.mironex.youlouk.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.CashExchange;
import com.mironex.youlouk.base.RewardData;
import com.mironex.youlouk.databinding.ActivityGetRewardBinding;

import java.util.List;

/** The rewards: the gold balance, the way to the lucky wheel, the countdown reward and what gold is worth in cash. */
public class GetRewardActivity extends BaseActivity {
    private ActivityGetRewardBinding binding;
    private String toke;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        binding = ActivityGetRewardBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        getWindow().setStatusBarColor(Color.parseColor("#FEFDEA"));
        ViewCompat.setOnApplyWindowInsetsListener(binding.main, (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        // The text follows App.instance.gold, so the refresh after a claim updates it with no code
        // here.
        App.instance.gold.observe(this, gold -> binding.goldText.setText(String.valueOf(gold)));
        // The exchange table reloads every time the token is emitted, the first time included.
        // toke is null until then.
        App.instance.token.observe(this, token -> {
            toke = token;
            loadExchange();
        });
        binding.backButton.setOnClickListener(v -> finish());
        binding.wheelButton.setOnClickListener(v -> startActivity(new Intent(this, TurntableActivity.class)));
        binding.countdownButton.setOnClickListener(v -> claimCountdown());
    }

    private void claimCountdown() {
        // On success the user is refreshed, so the gold text updates through its observer. Then
        // the reward's amount and type are shown.
        new RegisterExample().claimCountdownReward(toke, new RegisterExample.claimCountdownRewardListener() {
            @Override
            public void Success(RewardData rewardData) {
                App.instance.refreshUser();
                GetRewardedDialog(rewardData.getNum(), rewardData.getType(), GetRewardActivity.this);
            }

            @Override
            public void Err(String s) {
                Toast.makeText(GetRewardActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void loadExchange() {
        new RegisterExample().GoldCash(toke, new RegisterExample.CashGoldCashLister() {
            @Override
            public void Success(List<CashExchange> list) {
                // Old rows are cleared first, so a reload after a token change replaces the table
                // rather than appending to it. An empty list leaves the table empty.
                binding.exchangeList.removeAllViews();
                for (CashExchange exchange : list) {
                    TextView row = new TextView(GetRewardActivity.this);
                    row.setTextColor(getColor(R.color.reward_text));
                    // setPadding takes pixels, so 12 is pixels, not dp.
                    row.setPadding(0, 12, 0, 12);
                    row.setText(exchange.getGold() + " gold = " + exchange.getCash());
                    binding.exchangeList.addView(row);
                }
            }

            @Override
            public void Err(String s) {
                Toast.makeText(GetRewardActivity.this, s, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
