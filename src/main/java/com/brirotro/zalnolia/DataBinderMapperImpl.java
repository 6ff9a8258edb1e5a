/*
 * Maps Android layout resource ids to the binding classes that wrap inflated views of those
 * layouts, for the androidx data binding runtime. A layout id is first turned into a small index
 * from 1 to 58 through a sparse array filled at class load. getDataBinder then picks one of two
 * switch methods by that index, checks that the root view's tag is the exact string for that
 * layout, and builds the matching binding object. getLayoutId runs the other way, from a tag
 * string back to a layout id, through a map held in a nested class. The index constants, the
 * sparse array entries, the switch cases and the tag map all describe the same 58 layouts and must
 * be kept in step when a layout is added or removed.
 */
package com.brirotro.zalnolia;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.brirotro.zalnolia.databinding.ActivityAboutBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityAccountEditBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityBodyTemperatureGuideBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityChangePasswordBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityDeviceInfoBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityFeedbackBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityHelpBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityMainBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityMemberAddBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityMemberHistoryBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityMonitorBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityProfileInfoBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityProtolBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityRemoteGuideBindingImpl;
import com.brirotro.zalnolia.databinding.ActivitySplashBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityToUseGuideBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityUseGuideBindingImpl;
import com.brirotro.zalnolia.databinding.ActivityWelcomeBindingImpl;
import com.brirotro.zalnolia.databinding.ContentConnectBindingImpl;
import com.brirotro.zalnolia.databinding.ContentConnectInputPassBindingImpl;
import com.brirotro.zalnolia.databinding.ContentForgotPass1BindingImpl;
import com.brirotro.zalnolia.databinding.ContentForgotPass2BindingImpl;
import com.brirotro.zalnolia.databinding.ContentLandSpaceBindingImpl;
import com.brirotro.zalnolia.databinding.ContentMemberHistoryBindingImpl;
import com.brirotro.zalnolia.databinding.ContentMemoCreat1BindingImpl;
import com.brirotro.zalnolia.databinding.ContentMemoCreat2BindingImpl;
import com.brirotro.zalnolia.databinding.ContentMemoCreat3BindingImpl;
import com.brirotro.zalnolia.databinding.ContentMemoCreat4BindingImpl;
import com.brirotro.zalnolia.databinding.ContentMemoCreat5BindingImpl;
import com.brirotro.zalnolia.databinding.ContentMemoCreatFatherBindingImpl;
import com.brirotro.zalnolia.databinding.ContentMemoListItemBindingImpl;
import com.brirotro.zalnolia.databinding.ContentMemoPhotoAddItemBindingImpl;
import com.brirotro.zalnolia.databinding.ContentMemoPhotoItemBindingImpl;
import com.brirotro.zalnolia.databinding.ContentMemoViewBindingImpl;
import com.brirotro.zalnolia.databinding.ContentMonitorBindingImpl;
import com.brirotro.zalnolia.databinding.ContentPdfViewBindingImpl;
import com.brirotro.zalnolia.databinding.ContentPhotoViewBindingImpl;
import com.brirotro.zalnolia.databinding.ContentScanCodeBindingImpl;
import com.brirotro.zalnolia.databinding.ContentScanConnectBindingImpl;
import com.brirotro.zalnolia.databinding.ContentSignInBindingImpl;
import com.brirotro.zalnolia.databinding.ContentSignUpBindingImpl;
import com.brirotro.zalnolia.databinding.ContentTemperatureReportBindingImpl;
import com.brirotro.zalnolia.databinding.ContentWebBindingImpl;
import com.brirotro.zalnolia.databinding.FragmentEquipmentBindingImpl;
import com.brirotro.zalnolia.databinding.FragmentMeBindingImpl;
import com.brirotro.zalnolia.databinding.FragmentMemberBindingImpl;
import com.brirotro.zalnolia.databinding.FragmentProductBindingImpl;
import com.brirotro.zalnolia.databinding.ItemDateBindingImpl;
import com.brirotro.zalnolia.databinding.ItemHelpLvBindingImpl;
import com.brirotro.zalnolia.databinding.ItemMainBottomBindingImpl;
import com.brirotro.zalnolia.databinding.ItemMemberBindingImpl;
import com.brirotro.zalnolia.databinding.ItemMemberMainBindingImpl;
import com.brirotro.zalnolia.databinding.ItemMemoBindingImpl;
import com.brirotro.zalnolia.databinding.ItemMornitorMemoBindingImpl;
import com.brirotro.zalnolia.databinding.ItemNomalTemperatureIntroduceBindingImpl;
import com.brirotro.zalnolia.databinding.ItemScanBindingImpl;
import com.brirotro.zalnolia.databinding.ItemTemperatureIntroduceBindingImpl;
import com.brirotro.zalnolia.databinding.LayoutChartMarkerBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds no instance state: every table is static, so separate instances of this mapper behave
 * alike and share the same lookups. Its methods override the DataBinderMapper entry points for
 * building bindings, resolving tags to layout ids, naming BR ids and listing further mappers.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Indexes start at 1, not 0, because SparseIntArray.get returns 0 for a key it lacks.
     * getDataBinder treats 0 as an unknown layout, so no real layout may use it.
     */
    private static final int LAYOUT_ACTIVITYABOUT = 1;

    private static final int LAYOUT_ACTIVITYACCOUNTEDIT = 2;

    private static final int LAYOUT_ACTIVITYBODYTEMPERATUREGUIDE = 3;

    private static final int LAYOUT_ACTIVITYCHANGEPASSWORD = 4;

    private static final int LAYOUT_ACTIVITYDEVICEINFO = 5;

    private static final int LAYOUT_ACTIVITYFEEDBACK = 6;

    private static final int LAYOUT_ACTIVITYHELP = 7;

    /**
     * activity_main maps to 8, which falls in the first group since (8 - 1) / 50 is 0.
     */
    private static final int LAYOUT_ACTIVITYMAIN = 8;

    private static final int LAYOUT_ACTIVITYMEMBERADD = 9;

    private static final int LAYOUT_ACTIVITYMEMBERHISTORY = 10;

    private static final int LAYOUT_ACTIVITYMONITOR = 11;

    private static final int LAYOUT_ACTIVITYPROFILEINFO = 12;

    private static final int LAYOUT_ACTIVITYPROTOL = 13;

    private static final int LAYOUT_ACTIVITYREMOTEGUIDE = 14;

    private static final int LAYOUT_ACTIVITYSPLASH = 15;

    private static final int LAYOUT_ACTIVITYTOUSEGUIDE = 16;

    private static final int LAYOUT_ACTIVITYUSEGUIDE = 17;

    private static final int LAYOUT_ACTIVITYWELCOME = 18;

    /**
     * First content_ layout. Its index, 19, still routes to the first group, as does every
     * content_ and fragment_ index up to 47.
     */
    private static final int LAYOUT_CONTENTCONNECT = 19;

    private static final int LAYOUT_CONTENTCONNECTINPUTPASS = 20;

    private static final int LAYOUT_CONTENTFORGOTPASS1 = 21;

    private static final int LAYOUT_CONTENTFORGOTPASS2 = 22;

    private static final int LAYOUT_CONTENTLANDSPACE = 23;

    private static final int LAYOUT_CONTENTMEMBERHISTORY = 24;

    private static final int LAYOUT_CONTENTMEMOCREAT1 = 25;

    private static final int LAYOUT_CONTENTMEMOCREAT2 = 26;

    private static final int LAYOUT_CONTENTMEMOCREAT3 = 27;

    private static final int LAYOUT_CONTENTMEMOCREAT4 = 28;

    private static final int LAYOUT_CONTENTMEMOCREAT5 = 29;

    private static final int LAYOUT_CONTENTMEMOCREATFATHER = 30;

    private static final int LAYOUT_CONTENTMEMOLISTITEM = 31;

    private static final int LAYOUT_CONTENTMEMOPHOTOADDITEM = 32;

    private static final int LAYOUT_CONTENTMEMOPHOTOITEM = 33;

    private static final int LAYOUT_CONTENTMEMOVIEW = 34;

    private static final int LAYOUT_CONTENTMONITOR = 35;

    private static final int LAYOUT_CONTENTPDFVIEW = 36;

    private static final int LAYOUT_CONTENTPHOTOVIEW = 37;

    private static final int LAYOUT_CONTENTSCANCODE = 38;

    private static final int LAYOUT_CONTENTSCANCONNECT = 39;

    private static final int LAYOUT_CONTENTSIGNIN = 40;

    private static final int LAYOUT_CONTENTSIGNUP = 41;

    private static final int LAYOUT_CONTENTTEMPERATUREREPORT = 42;

    private static final int LAYOUT_CONTENTWEB = 43;

    private static final int LAYOUT_FRAGMENTEQUIPMENT = 44;

    private static final int LAYOUT_FRAGMENTME = 45;

    private static final int LAYOUT_FRAGMENTMEMBER = 46;

    private static final int LAYOUT_FRAGMENTPRODUCT = 47;

    /**
     * item_ layouts start at 48. Indexes 48 to 50 stay in the first group, while 51 onward go to
     * the second, so item layouts are split across both create methods.
     */
    private static final int LAYOUT_ITEMDATE = 48;

    private static final int LAYOUT_ITEMHELPLV = 49;

    /**
     * The last index handled by createFirstGroupBinding: (50 - 1) / 50 = 0, while the next one,
     * 51, gives (51 - 1) / 50 = 1 and goes to the second group.
     */
    private static final int LAYOUT_ITEMMAINBOTTOM = 50;

    /**
     * First index of the second group. Moving a constant across the 50 boundary means moving its
     * case to the other create method as well, or the lookup will reach a switch that has no case
     * for it.
     */
    private static final int LAYOUT_ITEMMEMBER = 51;

    private static final int LAYOUT_ITEMMEMBERMAIN = 52;

    private static final int LAYOUT_ITEMMEMO = 53;

    private static final int LAYOUT_ITEMMORNITORMEMO = 54;

    private static final int LAYOUT_ITEMNOMALTEMPERATUREINTRODUCE = 55;

    private static final int LAYOUT_ITEMSCAN = 56;

    private static final int LAYOUT_ITEMTEMPERATUREINTRODUCE = 57;

    /**
     * The highest index. The values run without gaps from 1 to 58, one per imported binding class.
     */
    private static final int LAYOUT_LAYOUTCHARTMARKER = 58;

    /**
     * The key is an R.layout resource id and the value is one of the indexes above. An initial
     * capacity of 58 matches the number of entries put in the static block below, so the array
     * does not need to grow. The array is private and written only in that static block, so after
     * class initialization it is only read.
     */
    private static final SparseIntArray layoutIdToIndex = new SparseIntArray(58);

    static {
        // Filled once when the class is initialized, before any getDataBinder call can read it. If
        // a layout's put is missing here, this mapper never binds it even when its switch case
        // exists, because the lookup yields 0.
        layoutIdToIndex.put(R.layout.activity_about, LAYOUT_ACTIVITYABOUT);
        layoutIdToIndex.put(R.layout.activity_account_edit, LAYOUT_ACTIVITYACCOUNTEDIT);
        layoutIdToIndex.put(R.layout.activity_body_temperature_guide, LAYOUT_ACTIVITYBODYTEMPERATUREGUIDE);
        layoutIdToIndex.put(R.layout.activity_change_password, LAYOUT_ACTIVITYCHANGEPASSWORD);
        layoutIdToIndex.put(R.layout.activity_device_info, LAYOUT_ACTIVITYDEVICEINFO);
        layoutIdToIndex.put(R.layout.activity_feedback, LAYOUT_ACTIVITYFEEDBACK);
        layoutIdToIndex.put(R.layout.activity_help, LAYOUT_ACTIVITYHELP);
        layoutIdToIndex.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        layoutIdToIndex.put(R.layout.activity_member_add, LAYOUT_ACTIVITYMEMBERADD);
        layoutIdToIndex.put(R.layout.activity_member_history, LAYOUT_ACTIVITYMEMBERHISTORY);
        layoutIdToIndex.put(R.layout.activity_monitor, LAYOUT_ACTIVITYMONITOR);
        layoutIdToIndex.put(R.layout.activity_profile_info, LAYOUT_ACTIVITYPROFILEINFO);
        layoutIdToIndex.put(R.layout.activity_protol, LAYOUT_ACTIVITYPROTOL);
        layoutIdToIndex.put(R.layout.activity_remote_guide, LAYOUT_ACTIVITYREMOTEGUIDE);
        layoutIdToIndex.put(R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
        layoutIdToIndex.put(R.layout.activity_to_use_guide, LAYOUT_ACTIVITYTOUSEGUIDE);
        layoutIdToIndex.put(R.layout.activity_use_guide, LAYOUT_ACTIVITYUSEGUIDE);
        layoutIdToIndex.put(R.layout.activity_welcome, LAYOUT_ACTIVITYWELCOME);
        layoutIdToIndex.put(R.layout.content_connect, LAYOUT_CONTENTCONNECT);
        layoutIdToIndex.put(R.layout.content_connect_input_pass, LAYOUT_CONTENTCONNECTINPUTPASS);
        layoutIdToIndex.put(R.layout.content_forgot_pass1, LAYOUT_CONTENTFORGOTPASS1);
        layoutIdToIndex.put(R.layout.content_forgot_pass2, LAYOUT_CONTENTFORGOTPASS2);
        layoutIdToIndex.put(R.layout.content_land_space, LAYOUT_CONTENTLANDSPACE);
        layoutIdToIndex.put(R.layout.content_member_history, LAYOUT_CONTENTMEMBERHISTORY);
        layoutIdToIndex.put(R.layout.content_memo_creat1, LAYOUT_CONTENTMEMOCREAT1);
        layoutIdToIndex.put(R.layout.content_memo_creat2, LAYOUT_CONTENTMEMOCREAT2);
        layoutIdToIndex.put(R.layout.content_memo_creat3, LAYOUT_CONTENTMEMOCREAT3);
        layoutIdToIndex.put(R.layout.content_memo_creat4, LAYOUT_CONTENTMEMOCREAT4);
        layoutIdToIndex.put(R.layout.content_memo_creat5, LAYOUT_CONTENTMEMOCREAT5);
        layoutIdToIndex.put(R.layout.content_memo_creat_father, LAYOUT_CONTENTMEMOCREATFATHER);
        layoutIdToIndex.put(R.layout.content_memo_list_item, LAYOUT_CONTENTMEMOLISTITEM);
        layoutIdToIndex.put(R.layout.content_memo_photo_add_item, LAYOUT_CONTENTMEMOPHOTOADDITEM);
        layoutIdToIndex.put(R.layout.content_memo_photo_item, LAYOUT_CONTENTMEMOPHOTOITEM);
        layoutIdToIndex.put(R.layout.content_memo_view, LAYOUT_CONTENTMEMOVIEW);
        layoutIdToIndex.put(R.layout.content_monitor, LAYOUT_CONTENTMONITOR);
        layoutIdToIndex.put(R.layout.content_pdf_view, LAYOUT_CONTENTPDFVIEW);
        layoutIdToIndex.put(R.layout.content_photo_view, LAYOUT_CONTENTPHOTOVIEW);
        layoutIdToIndex.put(R.layout.content_scan_code, LAYOUT_CONTENTSCANCODE);
        layoutIdToIndex.put(R.layout.content_scan_connect, LAYOUT_CONTENTSCANCONNECT);
        layoutIdToIndex.put(R.layout.content_sign_in, LAYOUT_CONTENTSIGNIN);
        layoutIdToIndex.put(R.layout.content_sign_up, LAYOUT_CONTENTSIGNUP);
        layoutIdToIndex.put(R.layout.content_temperature_report, LAYOUT_CONTENTTEMPERATUREREPORT);
        layoutIdToIndex.put(R.layout.content_web, LAYOUT_CONTENTWEB);
        layoutIdToIndex.put(R.layout.fragment_equipment, LAYOUT_FRAGMENTEQUIPMENT);
        layoutIdToIndex.put(R.layout.fragment_me, LAYOUT_FRAGMENTME);
        layoutIdToIndex.put(R.layout.fragment_member, LAYOUT_FRAGMENTMEMBER);
        layoutIdToIndex.put(R.layout.fragment_product, LAYOUT_FRAGMENTPRODUCT);
        layoutIdToIndex.put(R.layout.item_date, LAYOUT_ITEMDATE);
        layoutIdToIndex.put(R.layout.item_help_lv, LAYOUT_ITEMHELPLV);
        layoutIdToIndex.put(R.layout.item_main_bottom, LAYOUT_ITEMMAINBOTTOM);
        layoutIdToIndex.put(R.layout.item_member, LAYOUT_ITEMMEMBER);
        layoutIdToIndex.put(R.layout.item_member_main, LAYOUT_ITEMMEMBERMAIN);
        layoutIdToIndex.put(R.layout.item_memo, LAYOUT_ITEMMEMO);
        layoutIdToIndex.put(R.layout.item_mornitor_memo, LAYOUT_ITEMMORNITORMEMO);
        layoutIdToIndex.put(R.layout.item_nomal_temperature_introduce, LAYOUT_ITEMNOMALTEMPERATUREINTRODUCE);
        layoutIdToIndex.put(R.layout.item_scan, LAYOUT_ITEMSCAN);
        layoutIdToIndex.put(R.layout.item_temperature_introduce, LAYOUT_ITEMTEMPERATUREINTRODUCE);
        // Last put, for index 58. After this block the array holds 58 pairs and is not changed
        // again.
        layoutIdToIndex.put(R.layout.layout_chart_marker, LAYOUT_LAYOUTCHARTMARKER);
    }

    /**
     * Builds the binding for indexes 1 to 50. Each case puts the constant string on the left of
     * equals, so a tag of another type, such as an Integer, just fails the match instead of
     * raising an exception. A mismatch throws IllegalArgumentException naming the layout and the
     * received tag. The caller has already rejected a null tag, so tag is never null here.
     */
    private final ViewDataBinding createFirstGroupBinding(DataBindingComponent component, View item, int tagId, Object tag) {
        switch (tagId) {
            case LAYOUT_ACTIVITYABOUT: {
                if ("layout/activity_about_0".equals(tag)) {
                    return new ActivityAboutBindingImpl(component, item);
                }
                // Reached when the index says activity_about but the root view carries a different
                // tag, for example one belonging to another layout. The message joins tag by
                // string concatenation, so whatever object was set as the tag shows up through its
                // toString.
                throw new IllegalArgumentException("The tag for activity_about is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYACCOUNTEDIT: {
                if ("layout/activity_account_edit_0".equals(tag)) {
                    return new ActivityAccountEditBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_account_edit is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYBODYTEMPERATUREGUIDE: {
                if ("layout/activity_body_temperature_guide_0".equals(tag)) {
                    return new ActivityBodyTemperatureGuideBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_body_temperature_guide is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYCHANGEPASSWORD: {
                if ("layout/activity_change_password_0".equals(tag)) {
                    return new ActivityChangePasswordBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_change_password is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYDEVICEINFO: {
                if ("layout/activity_device_info_0".equals(tag)) {
                    return new ActivityDeviceInfoBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_device_info is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYFEEDBACK: {
                if ("layout/activity_feedback_0".equals(tag)) {
                    return new ActivityFeedbackBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_feedback is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYHELP: {
                if ("layout/activity_help_0".equals(tag)) {
                    return new ActivityHelpBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_help is invalid. Received: " + tag);
            }
            // Trace: a view inflated from R.layout.activity_main gives index 8 from
            // layoutIdToIndex, and (8 - 1) / 50 = 0 selects this method. With tag
            // "layout/activity_main_0" an ActivityMainBindingImpl is returned. With tag
            // "layout/item_date_0" the same call throws instead, even though that string is a
            // valid tag for another layout.
            case LAYOUT_ACTIVITYMAIN: {
                if ("layout/activity_main_0".equals(tag)) {
                    return new ActivityMainBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYMEMBERADD: {
                if ("layout/activity_member_add_0".equals(tag)) {
                    return new ActivityMemberAddBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_member_add is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYMEMBERHISTORY: {
                if ("layout/activity_member_history_0".equals(tag)) {
                    return new ActivityMemberHistoryBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_member_history is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYMONITOR: {
                if ("layout/activity_monitor_0".equals(tag)) {
                    return new ActivityMonitorBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_monitor is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYPROFILEINFO: {
                if ("layout/activity_profile_info_0".equals(tag)) {
                    return new ActivityProfileInfoBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_profile_info is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYPROTOL: {
                if ("layout/activity_protol_0".equals(tag)) {
                    return new ActivityProtolBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_protol is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYREMOTEGUIDE: {
                if ("layout/activity_remote_guide_0".equals(tag)) {
                    return new ActivityRemoteGuideBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_remote_guide is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYSPLASH: {
                if ("layout/activity_splash_0".equals(tag)) {
                    return new ActivitySplashBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYTOUSEGUIDE: {
                if ("layout/activity_to_use_guide_0".equals(tag)) {
                    return new ActivityToUseGuideBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_to_use_guide is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYUSEGUIDE: {
                if ("layout/activity_use_guide_0".equals(tag)) {
                    return new ActivityUseGuideBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_use_guide is invalid. Received: " + tag);
            }
            case LAYOUT_ACTIVITYWELCOME: {
                if ("layout/activity_welcome_0".equals(tag)) {
                    return new ActivityWelcomeBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for activity_welcome is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTCONNECT: {
                if ("layout/content_connect_0".equals(tag)) {
                    return new ContentConnectBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_connect is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTCONNECTINPUTPASS: {
                if ("layout/content_connect_input_pass_0".equals(tag)) {
                    return new ContentConnectInputPassBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_connect_input_pass is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTFORGOTPASS1: {
                if ("layout/content_forgot_pass1_0".equals(tag)) {
                    return new ContentForgotPass1BindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_forgot_pass1 is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTFORGOTPASS2: {
                if ("layout/content_forgot_pass2_0".equals(tag)) {
                    return new ContentForgotPass2BindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_forgot_pass2 is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTLANDSPACE: {
                if ("layout/content_land_space_0".equals(tag)) {
                    return new ContentLandSpaceBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_land_space is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTMEMBERHISTORY: {
                if ("layout/content_member_history_0".equals(tag)) {
                    return new ContentMemberHistoryBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_member_history is invalid. Received: " + tag);
            }
            // The five content_memo_creat layouts (indexes 25 to 29) and content_memo_creat_father
            // (30) each accept only their own tag string. A view carrying the tag of one of them,
            // passed in with another one's layout id, is rejected.
            case LAYOUT_CONTENTMEMOCREAT1: {
                if ("layout/content_memo_creat1_0".equals(tag)) {
                    return new ContentMemoCreat1BindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_memo_creat1 is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTMEMOCREAT2: {
                if ("layout/content_memo_creat2_0".equals(tag)) {
                    return new ContentMemoCreat2BindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_memo_creat2 is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTMEMOCREAT3: {
                if ("layout/content_memo_creat3_0".equals(tag)) {
                    return new ContentMemoCreat3BindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_memo_creat3 is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTMEMOCREAT4: {
                if ("layout/content_memo_creat4_0".equals(tag)) {
                    return new ContentMemoCreat4BindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_memo_creat4 is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTMEMOCREAT5: {
                if ("layout/content_memo_creat5_0".equals(tag)) {
                    return new ContentMemoCreat5BindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_memo_creat5 is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTMEMOCREATFATHER: {
                if ("layout/content_memo_creat_father_0".equals(tag)) {
                    return new ContentMemoCreatFatherBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_memo_creat_father is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTMEMOLISTITEM: {
                if ("layout/content_memo_list_item_0".equals(tag)) {
                    return new ContentMemoListItemBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_memo_list_item is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTMEMOPHOTOADDITEM: {
                if ("layout/content_memo_photo_add_item_0".equals(tag)) {
                    return new ContentMemoPhotoAddItemBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_memo_photo_add_item is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTMEMOPHOTOITEM: {
                if ("layout/content_memo_photo_item_0".equals(tag)) {
                    return new ContentMemoPhotoItemBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_memo_photo_item is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTMEMOVIEW: {
                if ("layout/content_memo_view_0".equals(tag)) {
                    return new ContentMemoViewBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_memo_view is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTMONITOR: {
                if ("layout/content_monitor_0".equals(tag)) {
                    return new ContentMonitorBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_monitor is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTPDFVIEW: {
                if ("layout/content_pdf_view_0".equals(tag)) {
                    return new ContentPdfViewBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_pdf_view is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTPHOTOVIEW: {
                if ("layout/content_photo_view_0".equals(tag)) {
                    return new ContentPhotoViewBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_photo_view is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTSCANCODE: {
                if ("layout/content_scan_code_0".equals(tag)) {
                    return new ContentScanCodeBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_scan_code is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTSCANCONNECT: {
                if ("layout/content_scan_connect_0".equals(tag)) {
                    return new ContentScanConnectBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_scan_connect is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTSIGNIN: {
                if ("layout/content_sign_in_0".equals(tag)) {
                    return new ContentSignInBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_sign_in is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTSIGNUP: {
                if ("layout/content_sign_up_0".equals(tag)) {
                    return new ContentSignUpBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_sign_up is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTTEMPERATUREREPORT: {
                if ("layout/content_temperature_report_0".equals(tag)) {
                    return new ContentTemperatureReportBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_temperature_report is invalid. Received: " + tag);
            }
            case LAYOUT_CONTENTWEB: {
                if ("layout/content_web_0".equals(tag)) {
                    return new ContentWebBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for content_web is invalid. Received: " + tag);
            }
            // Fragment layouts go down the same path as activity and item layouts. The mapper only
            // sees a layout id, a root view and its tag, and it does not tell apart how or where
            // the view was inflated.
            case LAYOUT_FRAGMENTEQUIPMENT: {
                if ("layout/fragment_equipment_0".equals(tag)) {
                    return new FragmentEquipmentBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for fragment_equipment is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTME: {
                if ("layout/fragment_me_0".equals(tag)) {
                    return new FragmentMeBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for fragment_me is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTMEMBER: {
                if ("layout/fragment_member_0".equals(tag)) {
                    return new FragmentMemberBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for fragment_member is invalid. Received: " + tag);
            }
            case LAYOUT_FRAGMENTPRODUCT: {
                if ("layout/fragment_product_0".equals(tag)) {
                    return new FragmentProductBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for fragment_product is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMDATE: {
                if ("layout/item_date_0".equals(tag)) {
                    return new ItemDateBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for item_date is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMHELPLV: {
                if ("layout/item_help_lv_0".equals(tag)) {
                    return new ItemHelpLvBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for item_help_lv is invalid. Received: " + tag);
            }
            // Last case of the first group. A new layout whose index lands at 50 or below belongs
            // in this switch.
            case LAYOUT_ITEMMAINBOTTOM: {
                if ("layout/item_main_bottom_0".equals(tag)) {
                    return new ItemMainBottomBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for item_main_bottom is invalid. Received: " + tag);
            }
        }
        // Reached only when tagId matches no case above. With the present tables every index from
        // 1 to 50 has a case, so getDataBinder does not arrive here with a known index.
        return null;
    }

    /**
     * Same per-case pattern as createFirstGroupBinding, for indexes 51 to 58. Indexes 1 to 50 have
     * no case here and would fall to the null return at the end.
     */
    private final ViewDataBinding createSecondGroupBinding(DataBindingComponent component, View item, int tagId, Object tag) {
        switch (tagId) {
            // Index 51 is the first one routed here, because (51 - 1) / 50 = 1.
            case LAYOUT_ITEMMEMBER: {
                if ("layout/item_member_0".equals(tag)) {
                    return new ItemMemberBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for item_member is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMMEMBERMAIN: {
                if ("layout/item_member_main_0".equals(tag)) {
                    return new ItemMemberMainBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for item_member_main is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMMEMO: {
                if ("layout/item_memo_0".equals(tag)) {
                    return new ItemMemoBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for item_memo is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMMORNITORMEMO: {
                if ("layout/item_mornitor_memo_0".equals(tag)) {
                    return new ItemMornitorMemoBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for item_mornitor_memo is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMNOMALTEMPERATUREINTRODUCE: {
                if ("layout/item_nomal_temperature_introduce_0".equals(tag)) {
                    return new ItemNomalTemperatureIntroduceBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for item_nomal_temperature_introduce is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMSCAN: {
                if ("layout/item_scan_0".equals(tag)) {
                    return new ItemScanBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for item_scan is invalid. Received: " + tag);
            }
            case LAYOUT_ITEMTEMPERATUREINTRODUCE: {
                if ("layout/item_temperature_introduce_0".equals(tag)) {
                    return new ItemTemperatureIntroduceBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for item_temperature_introduce is invalid. Received: " + tag);
            }
            // Index 58 is the highest in the tables, and (58 - 1) / 50 = 1 still routes it here.
            case LAYOUT_LAYOUTCHARTMARKER: {
                if ("layout/layout_chart_marker_0".equals(tag)) {
                    return new LayoutChartMarkerBindingImpl(component, item);
                }
                throw new IllegalArgumentException("The tag for layout_chart_marker is invalid. Received: " + tag);
            }
        }
        // Reached only for an index with no case in this switch. getDataBinder sends only indexes
        // 51 to 100 here, and only 51 to 58 exist.
        return null;
    }

    /**
     * Turns a layout id and its inflated root view into a binding. It maps layoutId to an index
     * and stops with null if the index is 0. Otherwise it reads the root view's tag, rejects a
     * null tag with a RuntimeException, then routes by index to one of the create methods, which
     * check the tag's exact value. So an unknown layout quietly returns null, while a known layout
     * with a missing or wrong tag throws.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get yields 0 for any layout id that was not put in the static block.
        int localizedLayoutId = layoutIdToIndex.get(layoutId);
        // Only positive indexes are known layouts. An index of 0 skips straight to the null return
        // without reading the view, so an untagged view from an unknown layout does not throw.
        if(localizedLayoutId > 0) {
            Object tag = view.getTag();
            if(tag == null) {
                // A known layout whose root has no tag cannot be matched against its expected
                // string, so the call fails before any binding is built. Because of this check the
                // create methods never see a null tag.
                throw new RuntimeException("view must have a tag");
            }
            // layouts are split into groups of 50
            switch((localizedLayoutId - 1) / 50) {
                // Worked routing: index 1 gives 0 / 50 = 0, index 50 gives 49 / 50 = 0, and index
                // 51 gives 50 / 50 = 1. Integer division truncates, so each block of 50
                // consecutive indexes shares one quotient.
                case 0: {
                    return createFirstGroupBinding(component, view, localizedLayoutId, tag);
                }
                // Covers indexes 51 to 100, of which only 51 to 58 exist. An index of 101 or more
                // gives a quotient of 2, which no case matches, so such an index falls through to
                // the null return.
                case 1: {
                    return createSecondGroupBinding(component, view, localizedLayoutId, tag);
                }
            }
        }
        // Returned for an unknown layout id or for a quotient with no case.
        return null;
    }

    /**
     * Variant for a layout whose inflated content has several root views. It returns null for a
     * null or empty array. For a known layout it reads the first view's tag and throws when that
     * tag is null. No branch here builds a binding object, so every path that does not throw
     * returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The null and length checks come before the views[0] read below, which would otherwise
        // throw NullPointerException or ArrayIndexOutOfBoundsException.
        if(views == null || views.length == 0) {
            return null;
        }
        // Same index lookup as the single-view overload, where 0 means the layout is not listed.
        int localizedLayoutId = layoutIdToIndex.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first root view's tag is checked, and the other views in the array are not
            // read.
            Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Reached for an unknown layout and also for a known one whose first view has a non-null
        // tag.
        return null;
    }

    /**
     * Reverse of the layoutIdToIndex path: given a tag string, it returns the R.layout id whose
     * root views carry that tag, or 0 when the tag is null or not listed. For example,
     * "layout/item_scan_0" gives R.layout.item_scan, while any string not spelled exactly like a
     * key, such as one with different case, gives 0.
     */
    @Override
    public int getLayoutId(String tag) {
        // Returning here means a null tag never triggers initialization of InnerLayoutIdLookup.
        // HashMap.get would also return null for a null key that was never put.
        if (tag == null) {
            return 0;
        }
        // The first access to InnerLayoutIdLookup.sKeys runs that class's static block. The map is
        // therefore built on the first non-null lookup, not when this outer class is loaded.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // Unboxing a null Integer would throw NullPointerException, so a missing key becomes 0
        // first. That is the same value that means unknown in layoutIdToIndex.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * No layout declares a variable, so the only BR id is _all (0).
     */
    @Override
    public String convertBrIdToString(int localId) {
        // Every other id, positive or negative, gets null rather than an exception.
        return localId == 0 ? "_all" : null;
    }

    /**
     * Returns a new list holding new instances of two other mappers on every call, one from the
     * androidx base adapters library and one from the com.brirotro.baselibrary package. This class
     * never looks up layouts through them itself. It only hands the list back to the caller.
     */
    @Override
    public List<DataBinderMapper> collectDependencies() {
        // A capacity of 2 matches the two adds below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        // Fully qualified names are needed because both classes share the simple name
        // DataBinderMapperImpl with this class. An import of either would clash with the enclosing
        // class's own name.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.brirotro.baselibrary.DataBinderMapperImpl());
        return result;
    }

    /**
     * Keeps the tag-to-layout map in its own class, so Java's class initialization rules build the
     * map only when getLayoutId first reads it. Being private and static, this class is reachable
     * only from the outer class.
     */
    private static class InnerLayoutIdLookup {
        /**
         * The key is the exact tag string the create methods compare against, and the value is the
         * R.layout id, with 58 entries, one per index constant. Each key must be the same string
         * as in the matching switch case, or getLayoutId and getDataBinder would disagree about
         * which tag belongs to a layout.
         */
        static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(58);

        static {
            // Entries follow the same order as the outer static block. Order has no effect on a
            // HashMap, but matching it makes the two lists easy to compare when adding a layout.
            sKeys.put("layout/activity_about_0", R.layout.activity_about);
            sKeys.put("layout/activity_account_edit_0", R.layout.activity_account_edit);
            sKeys.put("layout/activity_body_temperature_guide_0", R.layout.activity_body_temperature_guide);
            sKeys.put("layout/activity_change_password_0", R.layout.activity_change_password);
            sKeys.put("layout/activity_device_info_0", R.layout.activity_device_info);
            sKeys.put("layout/activity_feedback_0", R.layout.activity_feedback);
            sKeys.put("layout/activity_help_0", R.layout.activity_help);
            sKeys.put("layout/activity_main_0", R.layout.activity_main);
            sKeys.put("layout/activity_member_add_0", R.layout.activity_member_add);
            sKeys.put("layout/activity_member_history_0", R.layout.activity_member_history);
            sKeys.put("layout/activity_monitor_0", R.layout.activity_monitor);
            sKeys.put("layout/activity_profile_info_0", R.layout.activity_profile_info);
            sKeys.put("layout/activity_protol_0", R.layout.activity_protol);
            sKeys.put("layout/activity_remote_guide_0", R.layout.activity_remote_guide);
            sKeys.put("layout/activity_splash_0", R.layout.activity_splash);
            sKeys.put("layout/activity_to_use_guide_0", R.layout.activity_to_use_guide);
            sKeys.put("layout/activity_use_guide_0", R.layout.activity_use_guide);
            sKeys.put("layout/activity_welcome_0", R.layout.activity_welcome);
            sKeys.put("layout/content_connect_0", R.layout.content_connect);
            sKeys.put("layout/content_connect_input_pass_0", R.layout.content_connect_input_pass);
            sKeys.put("layout/content_forgot_pass1_0", R.layout.content_forgot_pass1);
            sKeys.put("layout/content_forgot_pass2_0", R.layout.content_forgot_pass2);
            sKeys.put("layout/content_land_space_0", R.layout.content_land_space);
            sKeys.put("layout/content_member_history_0", R.layout.content_member_history);
            sKeys.put("layout/content_memo_creat1_0", R.layout.content_memo_creat1);
            sKeys.put("layout/content_memo_creat2_0", R.layout.content_memo_creat2);
            sKeys.put("layout/content_memo_creat3_0", R.layout.content_memo_creat3);
            sKeys.put("layout/content_memo_creat4_0", R.layout.content_memo_creat4);
            sKeys.put("layout/content_memo_creat5_0", R.layout.content_memo_creat5);
            sKeys.put("layout/content_memo_creat_father_0", R.layout.content_memo_creat_father);
            sKeys.put("layout/content_memo_list_item_0", R.layout.content_memo_list_item);
            sKeys.put("layout/content_memo_photo_add_item_0", R.layout.content_memo_photo_add_item);
            sKeys.put("layout/content_memo_photo_item_0", R.layout.content_memo_photo_item);
            sKeys.put("layout/content_memo_view_0", R.layout.content_memo_view);
            sKeys.put("layout/content_monitor_0", R.layout.content_monitor);
            sKeys.put("layout/content_pdf_view_0", R.layout.content_pdf_view);
            sKeys.put("layout/content_photo_view_0", R.layout.content_photo_view);
            sKeys.put("layout/content_scan_code_0", R.layout.content_scan_code);
            sKeys.put("layout/content_scan_connect_0", R.layout.content_scan_connect);
            sKeys.put("layout/content_sign_in_0", R.layout.content_sign_in);
            sKeys.put("layout/content_sign_up_0", R.layout.content_sign_up);
            sKeys.put("layout/content_temperature_report_0", R.layout.content_temperature_report);
            sKeys.put("layout/content_web_0", R.layout.content_web);
            sKeys.put("layout/fragment_equipment_0", R.layout.fragment_equipment);
            sKeys.put("layout/fragment_me_0", R.layout.fragment_me);
            sKeys.put("layout/fragment_member_0", R.layout.fragment_member);
            sKeys.put("layout/fragment_product_0", R.layout.fragment_product);
            sKeys.put("layout/item_date_0", R.layout.item_date);
            sKeys.put("layout/item_help_lv_0", R.layout.item_help_lv);
            sKeys.put("layout/item_main_bottom_0", R.layout.item_main_bottom);
            sKeys.put("layout/item_member_0", R.layout.item_member);
            sKeys.put("layout/item_member_main_0", R.layout.item_member_main);
            sKeys.put("layout/item_memo_0", R.layout.item_memo);
            sKeys.put("layout/item_mornitor_memo_0", R.layout.item_mornitor_memo);
            sKeys.put("layout/item_nomal_temperature_introduce_0", R.layout.item_nomal_temperature_introduce);
            sKeys.put("layout/item_scan_0", R.layout.item_scan);
            sKeys.put("layout/item_temperature_introduce_0", R.layout.item_temperature_introduce);
            // Last entry, matching LAYOUT_LAYOUTCHARTMARKER = 58 and the final case of
            // createSecondGroupBinding.
            sKeys.put("layout/layout_chart_marker_0", R.layout.layout_chart_marker);
        }
    }
}
