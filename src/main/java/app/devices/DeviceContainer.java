/*
 * A BaseView that holds one MessageDialogFragment, which can be read and replaced through its
 * getter and setter.
 */
package app.devices;

import app.view.BaseView;

import dialog.MessageDialogFragment;

public interface DeviceContainer extends BaseView {
    MessageDialogFragment getContainedView();

    void setContainedView(MessageDialogFragment dialogFragment);
}
