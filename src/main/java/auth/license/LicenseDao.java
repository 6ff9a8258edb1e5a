package auth.license;

import app.db.entity.DbEntity;
import model.Device2;
import model.LicenseModel;

import java.util.List;

/**
 * Authentication license storage manager.
 * 
 * Provides persistence operations for license information, including save, query and update operations.
 * 
 * 鉴权许可证存储管理器
 * 
 * 提供许可证信息的持久化操作，包括保存、查询和更新操作。
 */
public class LicenseDao {

    /**
     * Save license information to database.
     * 
     * Saves the complete license information including license ID, type, bundle ID, etc. to the database.
     * At the same time saves the complete list of associated devices.
     * 
     * 保存许可证信息到数据库
     * 
     * 将完整的许可证信息（包括许可证ID、类型、Bundle ID等）保存到数据库。
     * 同时保存关联的设备列表。
     * 
     * @param licenseModel License model object, containing the complete license information 许可证模型对象，包含完整的许可证信息
     */
    static synchronized void saveLicense(LicenseModel licenseModel) {
        try {
            LicenseModel licenseModelTable = new LicenseModel();
            licenseModelTable.setLicenseId(licenseModel.getLicenseId());
            licenseModelTable.setLicenseType(licenseModel.getLicenseType());
            licenseModelTable.setBundleIdOrPackageName(licenseModel.getBundleIdOrPackageName());
            licenseModelTable.setAppSecret(licenseModel.getAppSecret());
            licenseModelTable.setPlatform(licenseModel.getPlatform());
            licenseModelTable.setExpireTime(licenseModel.getExpireTime());
            licenseModelTable.setEnableUploadData(licenseModel.isEnableUploadData());
            licenseModelTable.setEnableUploadLog(licenseModel.isEnableUploadLog());
            licenseModelTable.setScheme(licenseModel.getScheme());
            licenseModelTable.setCodeType(licenseModel.getCodeType());

            for (int j = 0; j < licenseModel.getDevices().size(); j++) {
                Device2 device = licenseModel.getDevices().get(j);
                licenseModelTable.getDevices().add(device);
            }
            licenseModelTable.save();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Find license information by license ID.
     * 
     * Retrieves the corresponding license information from database based on the provided license ID.
     * If not found, returns null.
     * 
     * 根据许可证ID查找许可证信息
     * 
     * 根据提供的许可证ID，从数据库中查询对应的许可证信息。
     * 如果未找到，返回null。
     * 
     * @param licenseId License ID 许可证ID
     * @return LicenseModel License model object, returns null if not found 许可证模型对象，如果未找到则返回null
     */
    static synchronized LicenseModel findLicenseById(String licenseId) {
        try {
            List<LicenseModel> licenseModels = DbEntity.where("licenseId = ?", licenseId).find(LicenseModel.class);
            if (licenseModels == null || licenseModels.size() == 0) {
                return null;
            }
            return licenseModels.get(0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Update license information.
     * 
     * Updates existing license information in the database, including basic license information and associated device list.
     * First deletes old device records, then saves the new device list.
     * 
     * 更新许可证信息
     * 
     * 更新数据库中已存在的许可证信息，包括许可证基本信息和关联的设备列表。
     * 先删除旧的设备记录，再保存新的设备列表。
     * 
     * @param licenseModel License model object, containing the complete license information to be updated 许可证模型对象，包含需要更新的完整许可证信息
     */
    static synchronized void updateLicense(LicenseModel licenseModel) {
        try {
            LicenseModel licenseModelTable =
                DbEntity.where("licenseId = ?", licenseModel.getLicenseId()).find(LicenseModel.class).get(0);

            DbEntity.deleteAll(Device2.class, "licensemodel_id = ?",
                String.valueOf(licenseModelTable.getRecordId()));

            licenseModelTable.setLicenseType(licenseModel.getLicenseType());
            licenseModelTable.setBundleIdOrPackageName(licenseModel.getBundleIdOrPackageName());
            licenseModelTable.setAppSecret(licenseModel.getAppSecret());
            licenseModelTable.setExpireTime(licenseModel.getExpireTime());
            licenseModelTable.setEnableUploadData(licenseModel.isEnableUploadData());
            licenseModelTable.setEnableUploadLog(licenseModel.isEnableUploadLog());
            licenseModelTable.setScheme(licenseModel.getScheme());
            licenseModelTable.setCodeType(licenseModel.getCodeType());

            for (int j = 0; j < licenseModel.getDevices().size(); j++) {
                Device2 device = licenseModel.getDevices().get(j);
                licenseModelTable.getDevices().add(device);
            }
            licenseModelTable.update(licenseModelTable.getRecordId());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
