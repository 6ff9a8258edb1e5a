/*
 * Shows the session user's active profiles in a two-column grid and keeps it current. onCreate
 * loads the profiles from the repository and starts ProfileSyncService when sync is enabled. It
 * also sets the button to open AddProfileActivity when a current profile exists, or
 * CreateProfileActivity otherwise. Between onResume and onPause the activity is registered as the
 * repository's profile change listener, and each reported change is applied to the adapter on the
 * UI thread. Without a current profile the back key is swallowed.
 */
package com.brirotro.zalnolia.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.e;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import com.brirotro.zalnolia.R;
import com.brirotro.zalnolia.app.common.ProfileGridAdapter;
import com.brirotro.zalnolia.app.ftue.CreateProfileActivity;
import com.brirotro.zalnolia.data.ProfileSyncService;
import com.brirotro.zalnolia.model.Device;
import com.brirotro.zalnolia.model.UserProfile;
import com.brirotro.zalnolia.repository.DeviceRepository;
import com.brirotro.zalnolia.repository.DeviceRepositoryFactory;
import com.brirotro.zalnolia.repository.ProfileChangeListener;
import com.brirotro.zalnolia.session.AppSession;
import com.brirotro.zalnolia.sync.SyncManager;
import com.brirotro.zalnolia.sync.SyncManagerFactory;
import com.brirotro.zalnolia.sync.event.SyncMessage;
import com.brirotro.zalnolia.sync.event.listener.SyncListener;

import java.util.ArrayList;

public class ChooseProfileActivity extends e implements SyncListener, ProfileChangeListener {

    private static final String TAG = ChooseProfileActivity.class.getSimpleName();
    private RecyclerView profileGrid;
    private DeviceRepository profileDao;
    private ProfileGridAdapter profileAdapter;
    /**
     * Loaded once in onCreate and handed to the adapter; later changes reach the grid through
     * onProfileAction rather than a reload.
     */
    private ArrayList<UserProfile> profiles;
    private AppSession sessionManager;
    private int currentUserId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_profile);
        profileDao = DeviceRepositoryFactory.getInstance();
        sessionManager = AppSession.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        if(e()!=null){
            e().b(false);
           // Up navigation appears only once a current profile exists, matching the back-key rule
           // in onKeyDown.
           if(sessionManager.getCurrentProfile() != null) e().a(true);
        }

        FloatingActionButton createProfileFab = (FloatingActionButton) findViewById(R.id.fab);

        profileGrid = (RecyclerView) findViewById(R.id.profile_grid_view);

        currentUserId = sessionManager.getUserId();
        Device currentUser = profileDao.getDevice(currentUserId);
        SyncManager syncManager = SyncManagerFactory.getInstance();
        profiles = profileDao.getActiveProfiles(currentUserId);

        if(syncManager.isSyncEnabled()) {
            Intent syncServiceIntent = new Intent(this, ProfileSyncService.class);
            startService(syncServiceIntent);
        }

        profileAdapter = new ProfileGridAdapter(this, profiles, currentUser);
        profileGrid.setAdapter(profileAdapter);
        profileGrid.setLayoutManager(new GridLayoutManager(this, 2));

        createProfileFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a current profile, AddProfileActivity replaces this screen, and its back
                // and home reopen it. Without one, CreateProfileActivity is stacked on top and
                // this screen stays underneath.
                if(sessionManager.getCurrentProfile() != null){
                    Intent intent = new Intent(ChooseProfileActivity.this, AddProfileActivity.class);
                    startActivity(intent);
                    finish();
                }else{
                    Intent intent = new Intent(ChooseProfileActivity.this, CreateProfileActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onProfileAction(final UserProfile profile, final int action) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // action codes: 1, 2 and 3 map to the adapter's add, remove and update
                switch (action){
                    case 1:
                        profileAdapter.addProfile(profile);
                        break;
                    case 2:
                        profileAdapter.removeProfile(profile);
                        break;
                    case 3:
                        profileAdapter.updateProfile(profile);
                        break;
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // back is blocked until a profile has been chosen
        if(keyCode == KeyEvent.KEYCODE_BACK){
            if(sessionManager.getCurrentProfile() == null){
                return true;
            }
        }

        // Other keys, and back once a profile is current, get the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so adapter updates arrive only while this
        // screen is in the foreground.
        profileDao.removeProfileChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        profileDao.addProfileChangeListener(this);
    }


    @Override
    public boolean onDeviceCheck(SyncMessage syncMessage) {
        return false;
    }
}
