/*
 * Turns the XAddrs of one discovery reply into an OnvifDevice, keeping only the addresses that
 * CameraController.validateDevice accepts and choosing which one becomes the hostname; it returns
 * null when none pass.
 */
package app.onvif;

import app.util.AppUtils;

/*
 * ONVIF device builder
 */
public class OnvifDeviceBuilder {
    
    /**
     * validateDevice status that means the address was accepted.
     */
    public static final int SUCCESS = 0;
    
    /*
     * Build from probe addresses
     */
    public static OnvifDevice buildFromAddresses(final String[] entries){
        final OnvifDevice result = new OnvifDevice();
        String address = "";
        if(null != entries){
            for(final String entry : entries){
                // hostname is set to each entry in turn, so validateDevice checks that address.
                result.hostname = entry;
                result.inProbe = false;
                if(AppUtils.isLinkLocalIpv6(entry)){
                    result.urlIsHost = true;
                }
                if(SUCCESS == CameraController.validateDevice(result)){
                    result.addresses2.add(entry);
                    if(result.urlIsHost){
                        result.urlIsHost = false;
                        address = entry;
                    }
                }
                result.inProbe = true;
            }
        }
        if(!address.isEmpty()){
            result.hostname = address;
            result.urlIsHost = true;
        } else
        if(result.addressCount() > 0){
            result.hostname = result.addresses2.get(0);
        }
        if(result.addressCount() > 0){
            return result;
        }
        return null;
    }

}
