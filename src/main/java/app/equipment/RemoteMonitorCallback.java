/*
 * Receives the result of saving a profile's remote-monitor flag and posts the follow-up to the
 * main thread: a MonitorDisableTask on success and a MonitorEnableFailTask on failure.
 */
package app.equipment;

import com.brirotro.zalnolia.model.BaseResponeOldModel;
import com.brirotro.zalnolia.model.Profile;

import app.concurrent.AppExecutor;
import app.error.NetworkError;

import app.callback.ResultCallback;

class RemoteMonitorCallback implements ResultCallback<BaseResponeOldModel> {
  final EquipmentFragment fragment;
  /**
   * The requested state: true enables monitoring and false disables it.
   */
  final boolean monitorEnable;
  final Profile profile;

  RemoteMonitorCallback(EquipmentFragment fragment, boolean monitorEnable, Profile profile) {
    this.fragment = fragment;
    this.monitorEnable = monitorEnable;
    this.profile = profile;
  }

  @Override
  public void onSuccess(BaseResponeOldModel modelData) {
    AppExecutor.getInstance().executeOnMainThread(new MonitorDisableTask(this));
  }

  @Override
  public void onError(NetworkError error) {
    AppExecutor.getInstance().executeOnMainThread(new MonitorEnableFailTask(this, error));
  }
}
