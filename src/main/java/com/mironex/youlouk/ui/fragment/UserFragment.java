package com.mironex.youlouk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.mironex.youlouk.App;
import com.mironex.youlouk.Utils.JsonUtils;
import com.mironex.youlouk.api.RegisterExample;
import com.mironex.youlouk.base.Country;
import com.mironex.youlouk.base.Tags;
import com.mironex.youlouk.base.UpdateUser;
import com.mironex.youlouk.base.UserBase;
import com.mironex.youlouk.databinding.FragmentUserBinding;
import com.mironex.youlouk.dialog.AgeDialogFragment;
import com.mironex.youlouk.dialog.FiltersDialogFragment;
import com.mironex.youlouk.dialog.SeekingDialogFragment;
import com.mironex.youlouk.dialog.TagsFragment;
import com.mironex.youlouk.ui.AppSubscribeActivity;
import com.mironex.youlouk.ui.GetRewardActivity;
import com.mironex.youlouk.ui.PhotoActivity;
import com.mironex.youlouk.ui.WebActivity;
import com.mironex.youlouk.ui.userfragmnet.EthnicityActivity;
import com.mironex.youlouk.ui.userfragmnet.MyActivitiesActivity;
import com.mironex.youlouk.ui.userfragmnet.MyBioActivity;
import com.mironex.youlouk.ui.userfragmnet.ReligionActivity;
import com.mironex.youlouk.ui.userfragmnet.UserNameActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Profile screen: shows the user from App.instance.userLiveData and sends each edited field to
 * RegisterExample. On success a refetch is triggered through onUpdateUser.
 */
public class UserFragment extends Fragment {


    private FragmentUserBinding binding;
    private String[] iamOpenTo = {
            "Friendships", "Relationships", "Random play/NSA", "Dates", "Chat only", "Networking"
    };

    private List<Country> countryList;

    private List<Tags> tagsList;
    private String  toke;

    /**
     * Maps gender codes 1 to 5 to labels, and any other code to "". Switching on a null Integer
     * unboxes it and throws NullPointerException.
     */
    private String SelectGender(Integer gender) {
        switch (gender) {
            case 1:
                return "Female";
            case 2:
                return "Male";
            case 3:
                return "Couple (FM)";
            case 4:
                return "Couple (FF)";
            case 5:
                return "Couple (MM)";
            default:
                return "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentUserBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The location row stays disabled until the country list is loaded
        binding.llLocation.setEnabled(false);
        tagsList = App.instance.tagsLiveData.getValue();

         //在后台线程执行
        new Thread(this::loadCountries).start();

        // toke stays null until a token arrives. Calls made before then pass null, and onUpdateUser
        // skips the refetch.
        App.instance.tokenLiveData.observe(requireActivity(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                toke = s;

            }
        });
        App.instance.userLiveData.observe(requireActivity(), new Observer<UserBase>() {
            @Override
            public void onChanged(UserBase userBase) {
                updateUi(userBase);
            }
        });

        App.instance.countLiveData.observe(requireActivity(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer updateCount) {
                // A null count shows as "null".
                binding.tvCount.setText(updateCount + "");
            }
        });

        binding.llReward.setOnClickListener(this::startRewardActivity);
    }

    private void startEthnicityActivity(View view) {
        Intent x=new Intent(requireContext(), EthnicityActivity.class);
        startActivity(x);
    }
    private void startReligionActivity(View view) {
        Intent x=new Intent(requireContext(), ReligionActivity.class);
        startActivity(x);
    }

    private void showSeekingDialog(View view)
    {
        SeekingDialogFragment dialog = new SeekingDialogFragment();
        dialog.setOptions(iamOpenTo);
        dialog.setTitle("I am open to");

        // s holds the values sent to the server and v the labels shown. The label changes before
        // the request, and Err puts back what it showed.
        dialog.setLister((v,s) -> {
            CharSequence shown = binding.tvOpenTo.getText();
            binding.tvOpenTo.setText( TextUtils.join(", " , v));
            Log.e("InfoActivitytvIamaInto", "onCreate: "+s.toString() );
            Log.e("InfoActivitytvIamaInto", "onCreate: "+v.toString() );
            loadModifySearch(s, toke, shown);
        });
        dialog.show(requireActivity().getSupportFragmentManager(), "Seeking_dialog");
    }

    /**
     * Succeed builds an UpdateUser, the type onUpdateUser takes to refetch the profile. Err puts
     * back the text the label showed before the optimistic change, and says the update failed.
     */
    private void loadModifyInterestedGroups(List<Integer> tagIds,String token,CharSequence shown)
    {
        new RegisterExample().loadModifyInterestedGroups(tagIds,token,new RegisterExample.UpDateBioLister() {

            @Override
            public void Succeed(String successMessage) {
                EventBus.getDefault().post(new UpdateUser());
            }

            @Override
            public void Err(String err) {
                notSaved(binding.tvIAmInto, shown);
            }
        });
    }
    private void loadModifySearch(List<String> iAm,String token,CharSequence shown)
    {
        new RegisterExample().loadModifySearch(iAm,token,new RegisterExample.UpDateBioLister() {

            @Override
            public void Succeed(String successMessage) {
                EventBus.getDefault().post(new UpdateUser());
            }

            @Override
            public void Err(String err) {
                notSaved(binding.tvOpenTo, shown);
            }
        });
    }

    /** A change the server did not save: the label shows again what it showed before. */
    private void notSaved(TextView label, CharSequence shown) {
        label.setText(shown);
        if (isAdded()) Toast.makeText(requireContext(), "The system is busy. Please try again later.", Toast.LENGTH_SHORT).show();
    }
    private void openWebActivity(String url)
    {
        Intent intent = new Intent(requireActivity(),  WebActivity.class);
        intent.putExtra("Url", url);
        startActivity(intent);
    }
    private void startPhotoActivity(View view)
    {
        Intent intent=new Intent(requireActivity(),  PhotoActivity.class);
        intent.putExtra("tag","tag");
        startActivity(intent);
    }
    private void openPrivacyPage(View view)
    {
        openWebActivity("https://sites.google.com/view/example-privacy/home");
    }
    private void openTermsPage(View view)
    {
        openWebActivity("https://sites.google.com/view/example-terms/home");
    }
    private void loadModifyAffiliatedGroup(List<Integer> tagIds,String token,CharSequence shown)
    {
        new RegisterExample().updateModifyTheAffiliatedGroup( tagIds, token,new RegisterExample.UpDateBioLister() {
            @Override
            public void Succeed(String successMessage) {
                EventBus.getDefault().post(new UpdateUser());
            }

            @Override
            public void Err(String err) {
                notSaved(binding.tvIAm, shown);
            }
        });
    }
    private void startSubscribeActivity(View view)
    {

        Intent x=new Intent(requireContext(), AppSubscribeActivity.class);
        startActivity(x);
    }
    private void startMyBioActivity(View view) {
        Intent x=new Intent(requireContext(), MyBioActivity.class);
        startActivity(x);
    }
    private void startUserNameActivity(View view) {
        Intent x=new Intent(requireContext(), UserNameActivity.class);
        startActivity(x);
    }
    private void logout(View view) {
        new RegisterExample().Logout(toke);
    }

    private void showAgeDialog(View view)
    {
        AgeDialogFragment dialog = new AgeDialogFragment();
        dialog.SetAgeDialogLister(new AgeDialogFragment.AgeDialogLister() {
            @Override
            public void ReturnChar(String age) {

                // Only null and "" are filtered. Non-numeric text makes Integer.valueOf throw
                // NumberFormatException.
                if (age != null && !age.isEmpty() ) {
                    updateAge(Integer.valueOf(age),toke);
                }
            }
        });
        dialog.show(requireActivity().getSupportFragmentManager(), "Age_dialog");
    }
    private void updateAge(int age,String Token)
    {
        // The token is captured at call time, unlike updateLocation, which reads toke when its
        // thread runs.
        new Thread(() ->
                new RegisterExample().UpDateAge(age, Token, new RegisterExample.UpDateBioLister() {
                    @Override
                    public void Succeed(String successMessage) {
                        EventBus.getDefault().post(new UpdateUser());
                    }

                    @Override
                    public void Err(String err) {
                    }
                })).start();
    }
    private void showFiltersDialog(View view)
    {
        Log.d("UserFragment", "UpdateUi: "+ countryList);
        FiltersDialogFragment.LocationPickListener dialogLister =new FiltersDialogFragment.LocationPickListener() {
            @Override
            public void ReturnChar(String city, String province, String country) {
                // Shown as updateUi shows it. The label changes even when country is empty and
                // nothing is sent.
                CharSequence shown = binding.tvLocation.getText();
                binding.tvLocation.setText(country+","+province+","+city);
                if (country != null && !country.isEmpty() ) {
                    updateLocation(country, province, city, shown);
                }
            }
        };
        FiltersDialogFragment dialog = new FiltersDialogFragment(countryList,dialogLister);
        dialog.show(requireActivity().getSupportFragmentManager(), "filters_dialog");

    }
    private void updateLocation(String country,@Nullable String province,@Nullable String city,CharSequence shown)
    {
        // toke is read when the thread runs, not when the dialog returned.
        new Thread(() ->
                new RegisterExample().UpDateLocation(country, province, city, toke, new RegisterExample.UpDateBioLister() {

                    @Override
                    public void Succeed(String successMessage) {
                        EventBus.getDefault().post(new UpdateUser());
                    }

                    @Override
                    public void Err(String err) {
                        notSaved(binding.tvLocation, shown);
                    }
                })).start();
    }
    private void showIamIntoDialog(View view)
    {
        TagsFragment dialog = new TagsFragment();
        dialog.setTagsList(tagsList);
        dialog.setTitle("I am into");
        dialog.setLister((v,s) -> {
            CharSequence shown = binding.tvIAmInto.getText();
            binding.tvIAmInto.setText( TextUtils.join(", " , v));
            Log.e("InfoActivitytvIamaInto", "onCreate: "+s.toString() );
            Log.e("InfoActivitytvIamaInto", "onCreate: "+v.toString() );
            loadModifyInterestedGroups  (s, toke, shown);
        });
        dialog.show(requireActivity().getSupportFragmentManager(), "tags_dialog");

    }
    private void showIamTagsDialog(View view)
    {
        TagsFragment dialog = new TagsFragment();
        dialog.setTagsList(tagsList);
        dialog.setTitle("I am");
        dialog.setLister((v,s) -> {
            CharSequence shown = binding.tvIAm.getText();
            binding.tvIAm.setText( TextUtils.join(", " , v));
            Log.e("InfoActivitytvIamaInto", "onCreate: "+s.toString() );
            Log.e("InfoActivitytvIamaInto", "onCreate: "+v.toString() );
            loadModifyAffiliatedGroup(s, toke, shown);
        });
        dialog.show(requireActivity().getSupportFragmentManager(), "tags_dialog");

    }
   /**
    * Only the location row is enabled here, so it stays off until loadCountries has finished.
    */
   private void enableLocationRow()
   {
       binding.llLocation.setEnabled(true);
   }
    private void startRewardActivity(View view) {
        Intent x = new Intent(requireActivity(), GetRewardActivity.class);
        startActivity(x);
    }
    private void UpdateMe() {
        //后台线程  只执行耗时操作
        new Thread(() ->
                new RegisterExample().GetMe(toke, new RegisterExample.GetMeImageLister() {
                    @Override
                    public void ReturnToKen(UserBase data) {
                        App.instance.userLiveData.postValue(data);
                    }

                    @Override
                    public void Err(String err) {
                        // Failures are only logged, and the screen keeps the previous user.
                        Log.e("ReturnToKen", "ReturnToKen: " + err );
                    }
                })).start();
    }
    private void updateUi(UserBase me)
    {
          binding.tvBio.setText(me.getBio());
          binding.tvUserName.setText(me.getUsername());
          binding.tvAge.setText(me.getAge()+"");
          // A null field shows as "null", for example "USA,null,Austin".
          binding.tvLocation.setText(me.getCountry()+","+me.getProvince()+","+me.getCity());
          binding.tvEthnicity.setText(me.getEthnicity());
          binding.tvReligion.setText(me.getReligion());

        // These three labels are set only for non-empty lists. If a list was cleared on the
        // server, the old text stays.
        if (me.getI_am_open_to() != null && me.getI_am_open_to().size() > 0){
            binding.tvOpenTo.setText(TextUtils.join(", " , me.getI_am_open_to()));
        }
        if (me.getiAm() != null && me.getiAm().size() > 0){
            binding.tvIAm.setText(TextUtils.join(", " ,  me.getiAm()));
        }
        if (me.getI_am_into() != null && me.getI_am_into().size() > 0){
            binding.tvIAmInto.setText(TextUtils.join(", " ,  me.getI_am_into()));
        }
        // Only the first picture is shown, and the avatar is unchanged when there are no pictures.
        if(me.getProfilePictures() != null) {
            if (!me.getProfilePictures().isEmpty())
            Glide.with(binding.getRoot())
                .load((me.getProfilePictures().get(0)))
                    .into(binding.ivAvatar);
        }



          // Click listeners are set on every update, so rows do nothing until the first user
          // arrives. The My Activities lambda captures me, so the id comes from the latest user.
          binding.llSubscribe.setOnClickListener(this::startSubscribeActivity);
          binding.tvMyBio.setOnClickListener(this::startMyBioActivity);
          binding.llUserName.setOnClickListener(this::startUserNameActivity);
          binding.tvMyActivities.setOnClickListener(v -> {
            Intent intent = new Intent(requireContext(), MyActivitiesActivity.class);
            intent.putExtra("id",String.valueOf(me.getId()));
            startActivity(intent);
          });
          binding.llAge.setOnClickListener(this::showAgeDialog);
          binding.llLocation.setOnClickListener(this::showFiltersDialog);
          binding.llEthnicity.setOnClickListener(this::startEthnicityActivity);
          binding.llReligion.setOnClickListener(this::startReligionActivity);
          binding.llPrivacy.setOnClickListener(this::openPrivacyPage);
          binding.llTerms.setOnClickListener(this::openTermsPage);
          binding.llIAm.setOnClickListener(this::showIamTagsDialog);
          binding.llIAmInto.setOnClickListener(this::showIamIntoDialog);
          binding.llOpenTo.setOnClickListener(this::showSeekingDialog);
          binding.btnLogout.setOnClickListener(this::logout);
          binding.tvPhoto.setOnClickListener(this::startPhotoActivity);
    }
    private void   loadCountries(){
       // The activity is taken once: a fragment detached before the thread runs reads nothing.
       FragmentActivity activity = getActivity();
       if (activity == null) return;
       countryList= JsonUtils.parseCountries
                ( JsonUtils.readJson(activity));
          activity.runOnUiThread(this::enableLocationRow);
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("ATGonClearConv", "onStart: ");
        // onStart runs on each return to the foreground, while onDestroy unregisters only once.
        // The check on this keeps registration single.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e("ATGonClearConv", "onDestroy: ");
        EventBus.getDefault().unregister(this);
    }
    /**
     * Runs on the main thread. It is reached after each successful field update, and refetches
     * only once a token is known.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateUser( UpdateUser event) {
        if(toke!=null) {
            UpdateMe();
        }
    }
}
