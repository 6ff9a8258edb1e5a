/*
 * Authenticates an SDK license and keeps the result in process-wide static state. authenticate
 * decrypts a license file in 128-byte blocks, parses the JSON into currentLicense, sets
 * authenticated according to the license type, then calls refreshLicense. refreshLicense fetches
 * the license again from an online service on a background thread, stores it through LicenseDao
 * and updates the analytics and measurement upload switches. isAuthorized reads currentLicense and
 * authenticated for each device name, so licensed devices pass only after authenticate has run.
 * When trialEnabled is set, it falls back to a ten-day trial window kept in SharedPreferences.
 */
package auth.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ihealth.communication.ins.GenerateKap;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.analytics.Analytics;
import app.analytics.AppsDeviceParameters;
import app.discovery.DeviceRegistry;
import app.json.JsonConverter;
import app.measure.MeasureManager;
import app.util.HttpClientManager;
import app.util.LogHelper;

import model.Device2;
import model.LicenseModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * License authenticator.
 * 
 * Provides license validation and management functionality, including parsing license files,
 * validating license validity, checking device permissions, refreshing license information, etc.
 * Supports license types 1, 2 and 3, and integrates trial period and online update functionality.
 * 
 * 许可证授权器
 * 
 * 提供许可证验证和管理功能，包括解析许可证文件、验证许可证有效性、检查设备权限、
 * 刷新许可证信息等。支持1、2、3三种许可证类型，并集成了试用期和在线更新功能。
 */
public class LicenseAuthenticator {

    /**
     * Set only by authenticate's license-type switch, and returned by isAuthorized for valid
     * licenses whose type is not 3. An unrecognised type leaves it at its previous value.
     */
    private static boolean authenticated;
    /**
     * When true, an invalid or absent license falls back to the trial window instead of failing
     * outright.
     */
    private static boolean trialEnabled;
    /**
     * Public state shared across threads: authenticate fills it only while it is null, and the
     * refresh callback may replace it from a background thread.
     */
    public static LicenseModel currentLicense;

    /**
     * Validate the basic information of the license.
     * 
     * Checks if the license basic information meets the requirements, including platform, bundle ID
     * or package name, expiration time, etc.
     * 
     * 校验许可证基本信息
     * 
     * 检查许可证的基本信息是否符合要求，包括平台、Bundle ID或包名、过期时间等。
     * 
     * @param licenseModel License model object 许可证模型对象
     * @param packageName Application package name 应用包名
     * @return boolean Returns true if the license basic information is valid, otherwise false 如果许可证基本信息有效则返回true，否则返回false
     */
    private static boolean isLicenseValid(LicenseModel licenseModel, String packageName) {
        // Each compared value is logged beside its expected value so a failed check can be traced.
        // The clock is read again in the check below, so the logged time may differ slightly from
        // the one actually used.
        LogHelper.info("SDKAuthPermissions", "checkBaseInfo()" + "   licenseModel.getPlatform()： " + licenseModel.getPlatform() + "  PLATFORM：  " + "android");
        LogHelper.info("SDKAuthPermissions", "checkBaseInfo()" + "   licenseModel.getBundleIdOrPackageName()： " + licenseModel.getBundleIdOrPackageName() + "  packageName：  " + packageName);
        LogHelper.info("SDKAuthPermissions", "checkBaseInfo()" + "   licenseModel.getExpireTime()： " + licenseModel.getExpireTime() + "  getExpireTime：  " + System.currentTimeMillis());

        // All three conditions must hold: the platform is exactly "android", the package name
        // equals the caller's, and expireTime, compared in epoch milliseconds, is not earlier than
        // now. A license expiring in the current millisecond still passes because the comparison
        // is >=.
        return TextUtils.equals(licenseModel.getPlatform(), "android")
                && TextUtils.equals(licenseModel.getBundleIdOrPackageName(), packageName)
                && licenseModel.getExpireTime() >= System.currentTimeMillis();
    }

    /**
     * Validate whether the trial period is still valid.
     * 
     * Checks if the current time is within the installation time + ten trial days.
     * 
     * 校验试用期是否有效
     * 
     * 检查当前时间是否在安装时间+十天试用期的范围内。
     * 
     * @param context Context 上下文
     * @return boolean 试用期有效返回true，否则返回false
     */
    private static boolean isTrialValid(Context context) {
        // 0 doubles as "not yet recorded", so the first call on a fresh install records the start
        // of the trial.
        SharedPreferences pref = context.getSharedPreferences("authenticationWithLicense", Context.MODE_PRIVATE);
        long installTs = pref.getLong("installTS", 0);
        if (installTs == 0) {
            // The timestamp is stored in seconds, unlike the millisecond expiry check. apply
            // writes asynchronously, so the value is visible in memory at once but reaches disk
            // later.
            installTs = System.currentTimeMillis() / 1000;
            SharedPreferences.Editor editor = pref.edit();
            editor.putLong("installTS", installTs);
            editor.apply();
        }
        // 864000 is 10 × 24 × 3600 seconds. Example: with an install time of 1,000,000, the trial
        // passes up to 1,863,999 and fails from 1,864,000. A clock set earlier than the install
        // time fails the nowTs >= installTs check.
        long nowTs = System.currentTimeMillis() / 1000;
        // ten days in seconds
        return nowTs >= installTs && nowTs - installTs < 864000L;
    }

    /**
     * Check if device is authorized to be used.
     * 
     * Verifies the authorization status of the device, including special device whitelist,
     * license validity, device permissions, trial period, etc.
     * 
     * 判断设备是否被授权使用
     * 
     * 检查设备的鉴权状态，包括特殊设备白名单、许可证有效性、设备权限、试用期等。
     * 
     * @param context  Context 上下文
     * @param deviceName Device name 设备名称
     * @return boolean 设备被授权返回true，否则返回false
     */
    public static boolean isAuthorized(Context context, String deviceName) {
        // A fixed set of model names skips every license and trial check and is authorised even
        // when no license has been loaded.
        if ("FDIR-V3".equals(deviceName) || "TS28B".equals(deviceName) || "NT13B".equals(deviceName)
                || "CBG".equals(deviceName) || "CBP".equals(deviceName) || "CBS".equals(deviceName) || "CHS".equals(deviceName)
                || "CPO".equals(deviceName)
                || "KD-723".equals(deviceName)
                || "KD-926".equals(deviceName)) {
            return true;
        } else if (TextUtils.isEmpty(deviceName)) {
            // An empty or null name can never match the whitelist above, so it is rejected here
            // before any license lookup.
            return false;
        } else if (currentLicense != null) {
            // A license that fails the platform, package or expiry check can still pass through
            // the trial when trialEnabled is set. Otherwise error 505 goes to the registry
            // callback, then run is invoked, and false is returned.
            boolean valid = isLicenseValid(currentLicense, context.getPackageName());
            if (!valid) {
                if (trialEnabled) {
                    return isTrialValid(context);
                } else {
                    DeviceRegistry.getInstance().callback.onError(505, "License is wrong or expired!");
                    DeviceRegistry.getInstance().callback.run();
                    return false;
                }
            } else {
                // Type 3 licenses authorise each device individually: the name must equal the
                // model of some entry in the device list, and totalNumber is not consulted here.
                if (TextUtils.equals(currentLicense.getLicenseType(), "3")) {
                    List<Device2> devices = currentLicense.getDevices();
                    if (devices == null) {
                        return false;
                    }
                    // The search stops at the first match. Names are compared exactly, so any
                    // difference in case or spacing fails.
                    boolean has = false;
                    for (int i = 0; i < devices.size(); i++) {
                        Device2 device = devices.get(i);
                        if (TextUtils.equals(deviceName, device.getModel())){
                            has = true;
                            LogHelper.info("SDKAuthPermissions", "device.getModel(): " + device.getModel() );
                            break;
                        }
                    }
                    // A missing model reports error 506 through the registry callback. A null
                    // device list, handled above, returns false without any callback.
                    if (!has) {
                        DeviceRegistry.getInstance().callback.onError(506, "License need device permission!");
                        DeviceRegistry.getInstance().callback.run();
                    }
                    return has;
                } else {
                    // For other types the decision was already made in authenticate; for type 2
                    // that includes DeviceRegistry's isDevicePermitted check against the app
                    // secret.
                    return authenticated;
                }
            }
        } else if (trialEnabled) {
            // With no license loaded at all, only the trial can authorise a device.
            return isTrialValid(context);
        }else {
            return false;
        }
    }

    /**
     * Validate and authorize the license file.
     * 
     * Parses the license file contents, validates the validity of the license, and sets the authorization status.
     * Afterwards refreshes the license information from the online service.
     * 
     * 校验并授权许可证文件
     * 
     * 解析许可证文件内容，验证许可证的有效性，并设置授权状态。
     * 随后从在线服务更新许可证信息。
     * 
     * @param context  Context 上下文
     * @param fileInfo byte[] License file contents byte[] 许可证文件内容
     * @return boolean Returns true if the license file is successfully authenticated, otherwise false 如果许可证文件成功认证则返回true，否则返回false
     */
    public static boolean authenticate(final Context context, byte[] fileInfo) {
        // The file is parsed only while no license is loaded. Once currentLicense is set, later
        // calls ignore fileInfo and only recompute the flags from the license already held.
        if (currentLicense == null) {

            int length = fileInfo.length;
            int partLen = 128;
            int partCount = 0;
            StringBuilder decryptString = new StringBuilder();
            // decrypt the file in blocks of 128 bytes
            while (length - partCount * partLen > 0) {
                byte[] part;
                if (length - partCount * partLen > partLen) {
                    part = new byte[partLen];
                } else {
                    part = new byte[length - partCount * partLen];
                }
                System.arraycopy(fileInfo, partCount * partLen, part, 0, part.length);
                String d = GenerateKap.decrypt(part);
                decryptString.append(d);
                partCount++;
            }
            LogHelper.verbose("SDKAuthPermissions", "license:   " + decryptString.length() + " chars");

            // assign decryptString to an instance of LicenseModel
            try {
                // The converter builds the model first, and each field is then overwritten from
                // the raw JSON. getString, getInt and getBoolean throw on a missing key, which
                // ends in the catch below and leaves the fields set up to that point.
                JsonConverter converter = new JsonConverter();
                LicenseModel model = converter.fromJson(decryptString.toString(), LicenseModel.class);
                currentLicense = model;

                JSONObject object = new JSONObject(decryptString.toString());

                currentLicense.setLicenseId(object.getString("licenseId"));
                currentLicense.setLicenseType(object.getString("licenseType"));
                currentLicense.setBundleIdOrPackageName(object.getString("bundleIdOrPackageName"));
                currentLicense.setAppSecret(object.getString("appSecret"));
                // expireTime arrives as a string and must be decimal epoch milliseconds, since
                // isLicenseValid compares it with currentTimeMillis. A non-numeric value throws
                // NumberFormatException into the catch.
                currentLicense.setExpireTime(Long.parseLong(object.getString("expireTime")));

                // The device list is rebuilt with only model and totalNumber, replacing whatever
                // device list the converter produced.
                JSONArray jsonArray = new JSONArray(object.getJSONArray("devices").toString());
                List<Device2> devices = new ArrayList<>();

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    Device2 device = new Device2();
                    device.setModel(jsonObject.getString("model"));
                    device.setTotalNumber(jsonObject.getInt("totalNumber"));
                    devices.add(device);
                }
                currentLicense.setDevices(devices);
                currentLicense.setPlatform(object.getString("platform"));
                currentLicense.setCodeType(object.getInt("codeType"));
                currentLicense.setEnableUploadLog(object.getBoolean("enableUploadLog"));
                currentLicense.setEnableUploadData(object.getBoolean("enableUploadData"));
                LogHelper.verbose("SDKAuthPermissions", "licenseId:   " + currentLicense.getLicenseId());
                LogHelper.verbose("SDKAuthPermissions", "licenseType:   " + currentLicense.getLicenseType());
                LogHelper.verbose("SDKAuthPermissions", "bundleIdOrPackageName:   " + currentLicense.getBundleIdOrPackageName());
                // The secret itself is masked; the log shows only whether it is present.
                LogHelper.verbose("SDKAuthPermissions", "appSecret:   " + (TextUtils.isEmpty(currentLicense.getAppSecret()) ? "" : "***"));
                LogHelper.verbose("SDKAuthPermissions", "platform:   " + currentLicense.getPlatform());
                LogHelper.verbose("SDKAuthPermissions", "expireTime:   " + currentLicense.getExpireTime());
                LogHelper.verbose("SDKAuthPermissions", "enableUploadLog:   " + currentLicense.isEnableUploadLog());
                LogHelper.verbose("SDKAuthPermissions", "enableUploadData:   " + currentLicense.isEnableUploadData());
                LogHelper.verbose("SDKAuthPermissions", "scheme:   " + currentLicense.getScheme());
                LogHelper.verbose("SDKAuthPermissions", "codeType:   " + currentLicense.getCodeType());

            } catch (Exception e) {
                // Failures are only printed. If the converter itself produced nothing,
                // currentLicense stays null and the check below returns false.
                e.printStackTrace();
            }
            LogHelper.verbose("SDKAuthPermissions", "license:   " + currentLicense);
        }
        if (currentLicense == null) {
            return false;
        }
        // A license without an id is rejected, which also catches a converted model whose id field
        // was never filled.
        if (currentLicense.getLicenseId() == null
            || currentLicense.getLicenseId().isEmpty()) {
            return false;
        }

        try {
            // isThirdApp follows enableUploadData only while the license passes the base checks;
            // an invalid license leaves the flag at its previous value.
            if (!currentLicense.isEnableUploadData() && isLicenseValid(currentLicense,context.getPackageName())) {
                AppsDeviceParameters.isThirdApp = false;
            } else if (currentLicense.isEnableUploadData() && isLicenseValid(currentLicense,context.getPackageName())) {
                AppsDeviceParameters.isThirdApp = true;
            }
            // Both upload-log switches follow the license even when it is invalid.
            Analytics.getInstance().setEnableUploadLog(currentLicense.isEnableUploadLog());
            MeasureManager.getInstance().setUploadLog(currentLicense.isEnableUploadLog());
            LogHelper.info("StatisticalData", "-----SDKAuthPermissions-----经过本地.pem文件认证后    当前-AppsDeviceParameters.isThirdApp-----" + AppsDeviceParameters.isThirdApp + "-----mLicenseModel.isEnableUploadLog()----" + currentLicense.isEnableUploadLog());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Type 1 needs only the base checks. Type 2 also needs the registry to permit the device
        // for the app secret. Type 3 needs a non-empty device list, leaving the per-model match to
        // isAuthorized. A null licenseType makes this String switch throw NullPointerException,
        // and no try surrounds it.
        switch (currentLicense.getLicenseType()) {
            case "1":
                authenticated = isLicenseValid(currentLicense, context.getPackageName());
                break;
            case "2":
                authenticated = isLicenseValid(currentLicense, context.getPackageName()) && DeviceRegistry.getInstance().isDevicePermitted(context, currentLicense.getAppSecret());
                break;
            case "3":
                List<Device2> devices = currentLicense.getDevices();
                authenticated = isLicenseValid(currentLicense, context.getPackageName())
                    && devices != null && devices.size() != 0;
                break;
            default:
                break;
        }

        LogHelper.verbose("SDKAuthPermissions", "isAuthenticated:   " + "isAuthenticated");
        // The refresh is requested on every call, including ones where authentication failed. Its
        // reply arrives later and may replace currentLicense after this method has returned.
        refreshLicense(context);
        return authenticated;
    }

    /**
     * Refresh license information from the online service.
     * 
     * Obtains the latest license information from the online service and updates the local license cache.
     * No operation will be performed if the upload log feature is not enabled.
     * 
     * 从在线服务刷新许可证信息
     * 
     * 从在线服务获取最新的许可证信息并更新本地许可证缓存。
     * 如果未启用上传日志功能，则不会执行任何操作。
     * 
     * @param context Context 上下文
     */
    private static void refreshLicense(final Context context) {
        // The refresh is skipped when the loaded license disables log upload; with no license
        // loaded, the thread still starts.
        if (currentLicense!= null && !currentLicense.isEnableUploadLog()) {
            return;
        }
        // The request runs on its own thread so the caller does not wait for the network.
        new Thread(){
            @Override
            public void run() {
                try{
                    // The request body holds the license id, fixed platform and SDK version
                    // strings, and the country of the default locale.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("licenseId", currentLicense.getLicenseId());
                        jsonObject.put("platform", "android");
                        jsonObject.put("sdkversion", "2.10.0");
                        jsonObject.put("country", Locale.getDefault().getCountry());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    HttpClientManager.getInstance().postRequest("https://dev.license-service.example/api/license", jsonObject.toString(), new HttpClientManager.HttpCallback() {
                        @Override
                        public void onSuccess(String result) {
                            // An empty reply keeps the current license. A reply that converts to
                            // null or has an empty id is also ignored.
                            if (!TextUtils.isEmpty(result)) {
                                JsonConverter converter = new JsonConverter();
                                LicenseModel model = converter.fromJson(result, LicenseModel.class);
                                if (model == null || model.getLicenseId().isEmpty()) {
                                    return;
                                }
                                // The server copy replaces the whole in-memory license, including
                                // its type and devices. authenticated is not recomputed here, so
                                // for types other than 3, isAuthorized still returns the result
                                // computed in authenticate.
                                currentLicense = model;
                                LogHelper.info("SDKAuthPermissions", "UpdateLicense() model package:" + model.getBundleIdOrPackageName() + " isUploadLog: " + model.isEnableUploadData() + " ");
                                if (!currentLicense.isEnableUploadData() && isLicenseValid(currentLicense,context.getPackageName())) {
                                    AppsDeviceParameters.isThirdApp = false;
                                } else if (currentLicense.isEnableUploadData() && isLicenseValid(currentLicense,context.getPackageName())) {
                                    AppsDeviceParameters.isThirdApp = true;
                                }
                                // Saves by license id, updating an existing row or inserting a new
                                // one: an existing row is updated with its device rows deleted and
                                // re-added, otherwise a new row is saved.
                                LicenseModel updateModel = LicenseDao.findLicenseById(model.getLicenseId());
                                if (updateModel != null) {
                                    LogHelper.info("SDKAuthPermissions", "DaoManager.UpdateLicense(model) model package:" + model.getBundleIdOrPackageName() + " isUploadLog: " + model.isEnableUploadData());
                                    LicenseDao.updateLicense(model);
                                } else {
                                    LogHelper.info("SDKAuthPermissions", "DaoManager.InsertLicense(model) model package:" + model.getBundleIdOrPackageName() + " isUploadLog: " + model.isEnableUploadData());
                                    LicenseDao.saveLicense(model);
                                }
                                Analytics.getInstance().setEnableUploadLog(currentLicense.isEnableUploadLog());
                                MeasureManager.getInstance().setUploadLog(currentLicense.isEnableUploadLog());
                                LogHelper.info("StatisticalData", "-----SDKAuthPermissions-----经过本地服务器最新.pem文件认证后    当前-AppsDeviceParameters.isThirdApp-----" + AppsDeviceParameters.isThirdApp + "-------mLicenseModel.isEnableUploadLog()-----" + currentLicense.isEnableUploadLog());
                                // Pending measurements are flushed only when log upload is now
                                // enabled, something is queued, and the manager reports it is
                                // ready to upload.
                                if(currentLicense.isEnableUploadLog() && MeasureManager.getInstance().getPendingCount() > 0 && MeasureManager.getInstance().isUploadReady()){
                                    MeasureManager.getInstance().flushPending();
                                }
                            }
                        }

                        @Override
                        public void onFailure(String error) {
                            // Failures are logged and passed to the callback's default handling,
                            // and the current license is kept.
                            LogHelper.error("SDKAuthPermissions", "Update license error: " + error);
                            super.onFailure(error);
                        }

                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

}
