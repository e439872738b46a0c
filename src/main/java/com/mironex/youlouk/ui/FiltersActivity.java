package com.mironex.youlouk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;

import cin.novelad.ads.db.DataSet;

import com.google.android.material.slider.RangeSlider;
import com.mironex.youlouk.App;
import com.mironex.youlouk.R;
import com.mironex.youlouk.Utils.JsonUtils;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.Country;
import com.mironex.youlouk.base.FlushedHome;
import com.mironex.youlouk.base.Tags;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.databinding.ActivityFiltersBinding;
import com.mironex.youlouk.dialog.FiltersDialogFragment;
import com.mironex.youlouk.dialog.TagsFragment;
import com.mironex.youlouk.dialog.dialogAdapter.SortByAdapter;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Collects sort order, location, interest tag IDs and age range, prefilled from the user's
 * profile, and uploads them when Done is pressed.
 */
public class FiltersActivity extends BaseActivity {


    //该活动的子弹容器，收集每个点击的选项
    private String Sortby = "";
    /**
     * Holds tag IDs. After a dialog selection it refers to the dialog's own list.
     */
    private List<Integer> tagIds = new ArrayList<>();
    /**
     * Country, province, city, whether picked in the dialog or prefilled from the profile.
     */
    private List<String> location = new ArrayList<>();
    private List<Integer> age = new ArrayList<>();

    private ActivityFiltersBinding binding;

    private String toke;

    /**
     * Filled by a background thread in onCreate and null until parsing finishes.
     */
    private List<Country> countryList;

    private void Init(List<Tags> tagsList) {
        //SortBy
        SortByAdapter sortByAdapter = new SortByAdapter(new SortByAdapter.ClickLister() {
            @Override
            public void onSelectionChanged(String selectedItem) {
                // 这里接收用户点击后的选项
                Sortby = selectedItem;

            }

        }, new String[]{"LAST ONLINE", "NEWEST", "DISTANCE"});
        binding.sortRecycler.setAdapter(sortByAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        binding.sortRecycler.setLayoutManager(layoutManager);

        // I am into 标签选择
        binding.tagsLayout.setOnClickListener(view -> showTagsDialog(this, tagsList, view));


        // 地点选择
        binding.locationLayout.setOnClickListener(view -> showFiltersDialog(this, view));
        // 返回
        binding.backButton.setOnClickListener(view -> onBackClicked(this, view));
        binding.ageSlider.addOnChangeListener(new RangeSlider.OnChangeListener() {
            @Override
            public void onValueChange(@NonNull RangeSlider slider, float value, boolean fromUser) {
                // 用Math.round()取 RangeSlider 两个拖动值的整数部分
                List<Float> values = slider.getValues();
                // Rounded to the nearest integer, so 18.6 becomes 19. Index 0 is the lower thumb
                // and index 1 the upper.
                int minValue = Math.round(values.get(0));
                int maxValue = Math.round(values.get(1));

                // 显示年龄范围
                binding.ageText.setText(minValue + "-" + maxValue);
                Log.d("RangeSlider", "Min: " + minValue + ", Max: " + maxValue);

            }
        });

        // 完成
        binding.doneButton.setOnClickListener(view -> onDoneClicked(this, view));
    }

    /**
     * Returns a map of tag name to ID for tags whose name is in targetNames. Names not found are
     * dropped, and a duplicate name keeps the last tag's ID. Empty input gives an empty map, and
     * HashMap key order is unspecified.
     */
    public static Map<String, Integer> getTagsMapByNames(List<Tags> tagsList, List<String> targetNames) {
        // 预处理：用HashSet提高contains操作的效率（O(1)复杂度）
        HashSet<String> targetSet = new HashSet<>(targetNames);

        // 结果Map：Key=标签名称，Value=标签ID
        Map<String, Integer> resultMap = new HashMap<>();

        // 遍历所有Tags，匹配目标名称
        for (Tags tag : tagsList) {
            String currentName = tag.getName();
            if (targetSet.contains(currentName)) {
                resultMap.put(currentName, tag.getId());
            }
        }

        return resultMap;
    }

    /**
     * The selection goes to applyTagsSelection, which sets the tag text and the tag IDs, not
     * the location.
     */
    public static void showTagsDialog(FiltersActivity activity, List tagsList, View view) {
        TagsFragment tagsDialog = new TagsFragment();

        // 传递标签列表
        tagsDialog.tagsList = tagsList;
        // 传递标题
        tagsDialog.title = "Interested";

        // 设置选择回调
        tagsDialog.selectionCallback = (names, ids) -> applyTagsSelection(activity, names, ids);

        // "tags_dialog"是Fragment的标签，用于后续查找或管理
        tagsDialog.show(activity.getSupportFragmentManager(), "tags_dialog");
    }

    public static WindowInsetsCompat applySystemBarPadding(View view, WindowInsetsCompat windowInsets) {
        Insets systemBars = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(systemBars.left,
                systemBars.top,
                systemBars.right,
                systemBars.bottom);
        return windowInsets;
    }

    // 显示选中的标签名称，并用选中的标签 ID 列表替换原列表
    public static void applyTagsSelection(FiltersActivity activity, ArrayList selectedNames, ArrayList ids) {
        String namesText = TextUtils.join(", ", selectedNames);
        activity.binding.tagsText.setText(namesText);

        activity.tagIds.clear();
        // tagIds now refers to the passed list itself, not a copy, so the clear above only empties
        // the old list.
        activity.tagIds = ids;
    }


    public static void showFiltersDialog(FiltersActivity activity, View view) {

        List<Country> countryList = activity.countryList;
        FiltersDialogFragment.LocationPickListener listener = new FiltersDialogFragment.LocationPickListener() {
            @Override
            public void ReturnChar(String city, String province, String country) {

                // A null part shows as "null" in the text, while location skips null and empty
                // parts.
                String locationString = country + "." + province + "." + city;
                activity.binding.locationText.setText(locationString);

                // 保存用户选择的位置信息
                activity.location.clear();
                // 按国家、省份、城市的顺序存放，与个人资料预填的顺序相同
                if (country != null && !country.isEmpty()) {
                    activity.location.add(country);
                }
                if (province != null && !province.isEmpty()) {
                    activity.location.add(province);
                }
                if (city != null && !city.isEmpty()) {
                    activity.location.add(city);
                }
            }
        };

        //传入数据及监听器
        FiltersDialogFragment findMatchDialog = new FiltersDialogFragment();
        // 将国家列表和监听器传递给弹窗
        findMatchDialog.countryList = countryList;
        findMatchDialog.listener = listener;
        // 显示弹窗，使用 getSupportFragmentManager() 而不是 getFragmentManager()
        findMatchDialog.show(activity.getSupportFragmentManager(), "filters_dialog");
    }

    public static void onBackClicked(FiltersActivity activity, View view) {
        activity.AdInterstitial(activity, DataSet.TARGET_AD_UNIT.FILTERBACK, new AdInterstitialFinishLister() {
            @Override
            public void Back() {
                activity.finish();
            }
        });
    }

    public static void onDoneClicked(FiltersActivity activity, View view) {
        // 获取滑轮的两个浮点值，取整数值
        List<Float> values = activity.binding.ageSlider.getValues();
        // The range is read at Done time, so it is saved even if the slider was never moved.
        int minValue = Math.round(values.get(0));
        int maxValue = Math.round(values.get(1));

        activity.age.clear();
        activity.age.add(minValue);
        activity.age.add(maxValue);

        // 标签、地点、排序方式都已选择时才提交，否则 Toast 提醒用户
        if (activity.tagIds == null || activity.tagIds.isEmpty()||activity.location.isEmpty() ||activity.Sortby == null || activity.Sortby.isEmpty()) {
            // Age is always filled from the slider, so only tags, location and sort order can
            // block submission.
            Toast.makeText(activity, "Select sorting, location, and age range.", Toast.LENGTH_SHORT).show();
        } else {
            //保存筛选条件到服务器
            activity.SetFilters(activity.location,
                    activity.tagIds,
                    activity.age,
                    activity.Sortby,
                    activity.toke
            );
            // The activity may finish while the upload thread is still running. Success is
            // reported through the FlushedHome event, a failure in a toast.
            activity.AdInterstitial(activity, DataSet.TARGET_AD_UNIT.FILTERSDONE, new AdInterstitialFinishLister() {
                @Override
                public void Back() {
                    Log.e("FiltersActivity", "Back: 当前执行修改赛选类型");
                    activity.finish();
                }
            });

        }

    }

    public void SetFilters(List<String> location, List<Integer> I_am_into, List<Integer> age_range, String sort_by, String token) {
        new Thread(() -> {

            RegisterExample registerExample = new RegisterExample();
            registerExample.UploadFilters(location, I_am_into, age_range, sort_by, token, new RegisterExample.UploadFiltersLister() {
                @Override
                public void ReturnToKen(int code) {
                    // Only status 200 counts as success. Other codes are shown in a toast.
                    if (code == HttpURLConnection.HTTP_OK) {
                        FiltersActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("FiltersActivity", "Back: 当前执行修改完成");
                                EventBus.getDefault().post(new FlushedHome());
                                Toast.makeText(FiltersActivity.this, "Set up for success", Toast.LENGTH_SHORT).show();

                            }
                        });
                    } else {
                        Toast.makeText(FiltersActivity.this, "HTTP " + code, Toast.LENGTH_SHORT).show();
                    }
                    Log.e("FiltersActivity", "状态码: " + code);
                }

                @Override
                public void Err(String err) {
                    Log.e("FiltersActivity", "出现的错误是: " + err);
                    Toast.makeText(FiltersActivity.this, err, Toast.LENGTH_SHORT).show();
                }
            });
        }).start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 开启边到边显示
        EdgeToEdge.enable(this);

        // 布局文件
        binding = ActivityFiltersBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // 为根布局应用系统栏内边距
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(
                        R.id.match),
                (v, windowInsets) -> applySystemBarPadding(v, windowInsets));

        //状态颜色
        getWindow().setStatusBarColor(Color.parseColor("#272052"));
        getWindow().setNavigationBarColor(Color.parseColor("#272052"));


        //该活动启动时，在子线程中解析国家数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                String jsonData = JsonUtils.loadJson(FiltersActivity.this);
                // Written on a worker thread and read later when the location dialog opens.
                countryList = JsonUtils.parseCountries(jsonData);
                // 将countries赋值给成员变量countryList
            }
        }).start();

        App.globalData.token.observe(this, new Observer<String>() {
            @Override
            public void onChanged(String token) {
                // 当Token值发生变化时，更新token变量的值
                FiltersActivity.this.toke = token;
            }
        });

        // 监听全局存储的标签数据
        App.globalData.tags.observe(this, new Observer<List<Tags>>() {
            @Override
            public void onChanged(List<Tags> tagsList) {
                //初始化UI和条件
                Init(tagsList);
                // 用个人资料初始化地点、排序方式和标签
                App.globalData.userInfo.observe(FiltersActivity.this, new Observer<UserBase>() {
                    @Override
                    public void onChanged(UserBase userInfo) {
                        //默认设置该用户个人信息中自带的地点数据
                        String address = "";
                        // location is not cleared here, so every userInfo emission appends to what
                        // is already there.
                        if (userInfo.getCountry() != null && !userInfo.getCountry().isEmpty()) {
                            location.add(userInfo.getCountry());
                            address += userInfo.getCountry();
                        }
                        if (userInfo.getProvince() != null && !userInfo.getProvince().isEmpty()) {
                            location.add(userInfo.getProvince());
                            address += "." + userInfo.getProvince();
                        }
                        if (userInfo.getCity() != null && !userInfo.getCity().isEmpty()) {
                            location.add(userInfo.getCity());
                            address += "." + userInfo.getCity();
                        }
                        binding.locationText.setText(address);

                        // 默认排序方式
                        Sortby = "LAST ONLINE";

                        //设置I am into，通过该用户已有的标签名，去全局标签中查找对应ID
                        Map<String, Integer> getIDMap = getTagsMapByNames(tagsList, userInfo.getI_am_into());
                        // The display order follows the HashMap, not the profile's order.
                        String IamIntos = TextUtils.join(", ", new ArrayList(getIDMap.keySet()));
                        binding.tagsText.setText(IamIntos
                        );
                        for (Map.Entry<String, Integer> entry : getIDMap.entrySet()) {
                            // tagIds is appended to without clearing, so repeated emissions can
                            // repeat IDs.
                            tagIds.add(entry.getValue()); // 取值
                        }


                    }
                });
            }
        });

    }


}
