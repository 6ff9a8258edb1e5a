/*
 * Keeps one local statistics record plus UploadData measurement rows, all stored through DbEntity.
 * The record is a StatisticalModel with an attached PhoneInfo. initModelInfo creates the record on
 * first use, or refreshes it when the package, device id, locale, model or OS release has changed,
 * and reports whether anything was written. insertUploadData adds a measurement row unless one
 * with the same time already exists. getUploadData reads back up to 50 rows and getStatisticalInfo
 * reads back the record. The queries look only at rows whose statisticalmodel_id is 1.
 */
package app.statistics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import app.db.entity.DbEntity;

import app.discovery.DeviceRegistry;

import app.stats.PhoneInfo;
import app.stats.StatisticalModel;
import app.stats.UploadData;

import app.util.LogHelper;

import measure.MeasureManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StatisticalHelper {

    /**
     * Returns true when any stored field differs from the current package, device id, locale,
     * model or OS release. When anything differs, the current values are saved to the stored
     * records.
     */
    private static boolean updateModelInfo(Context context, StatisticalModel model) {

        // This becomes true as soon as any single field comparison fails, and it is never reset.
        boolean isUpdate = false;
        StatisticalModel changedModel = new StatisticalModel();
        // 判断历史保存的数据是否和默认的数据一致
        if (!TextUtils.equals(model.getAppId(), MeasureManager.getInstance().getPackageName() == null ? context.getPackageName() : MeasureManager.getInstance().getPackageName())) {
            // The app id is MeasureManager's package name when that is set, otherwise the
            // context's package name. The same choice is made again when saving below.
            changedModel.setAppId(MeasureManager.getInstance().getPackageName() == null ? context.getPackageName() : MeasureManager.getInstance().getPackageName());
            isUpdate = true;
        }

        PhoneInfo changedPhoneInfo = new PhoneInfo();
        // Takes the first PhoneInfo linked to model id 1. An empty result makes get(0) throw
        // IndexOutOfBoundsException out of this method.
        List<PhoneInfo> phoneInfoList = DbEntity.query("statisticalmodel_id = ?", "1").toList(PhoneInfo.class);
        PhoneInfo phoneInfo = phoneInfoList.get(0);
        // phoneid
        if (!TextUtils.equals(phoneInfo.getPhoneId(), DeviceRegistry.getInstance().getCurrentDevice().getId())) {
            changedPhoneInfo.setPhoneId(DeviceRegistry.getInstance().getCurrentDevice().getId());
            isUpdate = true;
        }

        // Language and country come from the default Locale. For example, a default of en_US
        // yields "en" here and "US" below.
        if (!TextUtils.equals(phoneInfo.getLan(), Locale.getDefault().getLanguage())) {
            changedPhoneInfo.setLan(Locale.getDefault().getLanguage());
            isUpdate = true;
        }

        if (!TextUtils.equals(phoneInfo.getRegion(), Locale.getDefault().getCountry())) {
            changedPhoneInfo.setRegion(Locale.getDefault().getCountry());
            isUpdate = true;
        }

        // Build.MODEL and Build.VERSION.RELEASE are the device's model name and Android release
        // string.
        if (!TextUtils.equals(phoneInfo.getModel(), Build.MODEL)) {
            changedPhoneInfo.setModel(Build.MODEL);
            isUpdate = true;
        }

        if (!TextUtils.equals(phoneInfo.getOsVersion(), Build.VERSION.RELEASE)) {
            changedPhoneInfo.setOsVersion(Build.VERSION.RELEASE);
            isUpdate = true;
        }

        changedPhoneInfo.setId(1L);
        changedModel.setPhoneInfo(changedPhoneInfo);
        changedModel.setId(1L);

        // On any difference every field is overwritten with the current values, not only the
        // changed ones. The PhoneInfo is saved before the model that references it.
        if (isUpdate) {
            phoneInfo.setPhoneId(DeviceRegistry.getInstance().getCurrentDevice().getId());
            phoneInfo.setLan(Locale.getDefault().getLanguage());
            phoneInfo.setRegion(Locale.getDefault().getCountry());
            phoneInfo.setModel(Build.MODEL);
            phoneInfo.setOsVersion(Build.VERSION.RELEASE);
            phoneInfo.save();
            model.setAppId(MeasureManager.getInstance().getPackageName() == null ? context.getPackageName() : MeasureManager.getInstance().getPackageName());
            model.setPhoneInfo(phoneInfo);
            model.save();
        }

        return isUpdate;
    }

    /**
     * Creates the first record. The PhoneInfo is saved first so the StatisticalModel can link to
     * it when that is saved.
     */
    private static void insertModelInfo(Context context) {
        PhoneInfo phoneInfo = new PhoneInfo();
        // phoneid
        phoneInfo.setPhoneId(DeviceRegistry.getInstance().getCurrentDevice().getId());
        phoneInfo.setLan(Locale.getDefault().getLanguage());
        phoneInfo.setRegion(Locale.getDefault().getCountry());
        phoneInfo.setModel(Build.MODEL);
        phoneInfo.setOsVersion(Build.VERSION.RELEASE);
        phoneInfo.save();
        StatisticalModel statisticalModel = new StatisticalModel();
        statisticalModel.setAppId(MeasureManager.getInstance().getPackageName() == null ? context.getPackageName() : MeasureManager.getInstance().getPackageName());
        statisticalModel.setPhoneInfo(phoneInfo);
        statisticalModel.save();
    }


    // 插入统计信息
    public static void insertUploadData(int type, long time, String model, String mac) {

        // Looks for an existing row with the same measure time under model id 1. The time is
        // matched as its decimal string, for example 1500 becomes "1500".
        List<UploadData> uploadDataList = DbEntity.query("statisticalmodel_id = ? and measureTime = ?", "1", String.valueOf(time)).limit(50).toList(UploadData.class);

        // A row is added only when none matches. Repeated calls with the same time insert once,
        // and the type, model and mac of later calls are dropped.
        if (uploadDataList == null || uploadDataList.size() == 0) {
            UploadData uploadData = new UploadData();
            uploadData.setMeasureType(type);
            uploadData.setMeasureTime(time);
            uploadData.setModel(model);
            uploadData.setMac(mac);
            // Links the row to the first stored StatisticalModel, which is null if no model has
            // been stored yet.
            uploadData.setStatisticalModel(DbEntity.findFirst(StatisticalModel.class));
            uploadData.save();
            LogHelper.info("StatisticalDao", "统计： insertUploadData  " + uploadData.toString());
        }

    }


    /**
     * Returns true when a record was created or changed, and false when the stored one already
     * matches the current values.
     */
    public static boolean initModelInfo(Context context) {
        boolean isUpdate = false;
        // With no stored model the insert path runs and counts as an update. Otherwise the stored
        // values are compared field by field.
        StatisticalModel model = DbEntity.findFirst(StatisticalModel.class);
        if (model == null) {
            insertModelInfo(context);
            isUpdate = true;
        } else {
            isUpdate = updateModelInfo(context, model);
        }

        return isUpdate;
    }


    /**
     * Returns an empty list when no model exists or any query throws. Otherwise it returns at most
     * 50 rows linked to model id 1.
     */
    public static List<UploadData> getUploadData() {
        List<UploadData> uploadDataList;
        try {
            StatisticalModel statisticalModel = DbEntity.findFirst(StatisticalModel.class);

            if (statisticalModel == null) {
                return new ArrayList<UploadData>();
            }

            uploadDataList = DbEntity.query("statisticalmodel_id = ?", "1").limit(50).toList(UploadData.class);
        } catch (Exception e) {
            return new ArrayList<UploadData>();
        }
        return uploadDataList;
    }


    /**
     * Returns a new empty model when none is stored, and the stored model with its PhoneInfo when
     * one is found. It returns null when a query throws.
     */
    public static StatisticalModel getStatisticalInfo() {
        try {
            StatisticalModel statisticalModel = DbEntity.findFirst(StatisticalModel.class);

            if (statisticalModel == null) {
                return new StatisticalModel();
            }
            List<PhoneInfo> phoneInfoList = DbEntity.query("statisticalmodel_id = ?", "1").toList(PhoneInfo.class);
            // Attaches the first PhoneInfo linked to model id 1. If there is none, get(0) throws,
            // and the catch then returns null.
            statisticalModel.setPhoneInfo(phoneInfoList.get(0));
            return statisticalModel;
        } catch (Exception e) {
            return null;
        }

    }
}
