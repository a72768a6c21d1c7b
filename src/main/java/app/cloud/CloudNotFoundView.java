/*
 * Adds no members to CloudIdView and only gives the fragment its own view type.
 */
package app.cloud;

import app.cloudid.CloudIdView;

public interface CloudNotFoundView extends CloudIdView
{
}
