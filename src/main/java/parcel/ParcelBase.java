/*
 * Abstract base shared by the parcelable result types here, adding no members.
 */
package parcel;

import base.BaseObject;

public abstract class ParcelBase extends BaseObject {
}
