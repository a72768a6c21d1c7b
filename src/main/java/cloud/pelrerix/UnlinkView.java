/*
 * Outcome displays that UnlinkPresenter calls; UnlinkFragment implements each one as a message
 * dialog.
 */
package cloud.pelrerix;

import app.devices.DeviceContainer;

public interface UnlinkView extends DeviceContainer {

  void showErrorDifferentAccount();
  void showUnlinkSuccess();
  void showErrorNotFound();
 void  showErrorUnlink();
}
