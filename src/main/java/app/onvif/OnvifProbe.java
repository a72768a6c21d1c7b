/*
 * Runs ONVIF discovery. start launches one scan round through sendProbes; a DeviceSyncManager
 * reports results through an inner bridge listener that forwards every event to the listener given
 * to the constructor. sendProbes builds a DeviceScanner and one EndpointProbe for each address of
 * every up, non-loopback interface. It then hands them, with a shared pool, latch and result set,
 * to a ScanCompletionTask on a single-thread executor. The running flag guards start and stop, and
 * seenUrls lets each hostname be selected only once per OnvifProbe.
 */
package app.onvif;

import android.net.wifi.WifiManager;

import app.device.CameraDevice;
import app.device.DeviceEventListener;
import app.device.DeviceSyncManager;
import app.onvif.discovery.DeviceScanner;
import app.onvif.discovery.ScanCompletionTask;
import app.onvif.discovery.OnvifProbeListener;
import app.onvif.discovery.ServiceEndpoint;
import app.probe.EndpointProbe;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.discovery.DiscoveryBase;

/*
 * Discovery device
 */
public class OnvifProbe extends DiscoveryBase {
    
    public final String                                 tag         = OnvifProbe.class.getSimpleName();
    /**
     * start returns early while this is set; stop clears it and reports onScanStopped.
     */
    public volatile boolean                             running;
    public final DeviceSyncManager prober;
    /**
     * Hostnames already passed to onDeviceSelected; nothing in this class removes entries.
     */
    public final Set<String>                            seenUrls    = new HashSet<>();
    
    /*
     * Constructor
     */
    public OnvifProbe(final DeviceEventListener delegate){
        super(delegate);
        // Forwards DeviceSyncManager events to the inherited listener, filtering selections and
        // decorating removals on the way.
        final DeviceEventListener bridge = new DeviceEventListener(){
            @Override
            public void onScanStarted(){
                ((DeviceEventListener) listener).onScanStarted();
            }
            @Override
            public void onScanFinished(){
                ((DeviceEventListener) listener).onScanFinished();
            }
            @Override
            public void onDeviceAdded(final CameraDevice device){
                ((DeviceEventListener) listener).onDeviceAdded(device);
            }
            @Override
            public void onScanStopped(){
                ((DeviceEventListener) listener).onScanStopped();
            }
            @Override
            public void onMessage(final String message){
                ((DeviceEventListener) listener).onMessage(message);
            }
            @Override
            public void onDeviceSelected(final CameraDevice device){
                // Only the first device with a given hostname is forwarded; later ones are
                // dropped.
                if(!seenUrls.contains(device.hostname)){
                    seenUrls.add(device.hostname);
                    ((DeviceEventListener) listener).onDeviceSelected(device);
                }
            }
            @Override
            public void onCancel(){
                ((DeviceEventListener) listener).onCancel();
            }
            @Override
            public void onWifiStateChanged(final WifiManager wifiManager){
                ((DeviceEventListener) listener).onWifiStateChanged(wifiManager);
            }
            @Override
            public void onDeviceRemoved(final CameraDevice device){
                // The clone, not the reported device, gets the selected and display flags and the
                // remote ONVIF logo as its icon before being forwarded.
                final OnvifDevice onvifDevice = (OnvifDevice) device.clone();
                onvifDevice.selected = true;
                onvifDevice.displayCa = true;
                onvifDevice.iconUrl = "https://botw-pd.s3.amazonaws.com/styles/logo-thumbnail/s3/112012/onvif-converted.png?itok=yqR6_a6G";
                ((DeviceEventListener) listener).onDeviceRemoved(onvifDevice);
            }
        };
        this.prober = new DeviceSyncManager(bridge);
        this.prober.fetchMode = 2;
    }
    
    /*
     * Start discovery
     */
    @Override
    public void start(){
        if(running){
            return;
        }
        running = true;
        // Returns once the tasks are submitted; the scan itself continues on background threads.
        sendProbes();
    }
    
    /*
     * Stop discovery
     */
    @Override
    public void stop(){
        if(!running){
            return;
        }
        running = false;
        ((DeviceEventListener) listener).onScanStopped();
    }
    
    /*
     * Send discovery probes
     */
    public final void sendProbes(){
        final DeviceScanner scanner = new DeviceScanner();
        // Each scan waits at most 5000 ms, with a single retry.
        scanner.timeoutMs = 5000;
        // This listener's onScanStarted reports onCancel to the outer listener; it is called just
        // before the completion task is submitted.
        scanner.listener = new OnvifProbeListener(this){
            /*
             * Callbacks
             */
            @Override
            public void onScanStarted(){
                ((DeviceEventListener) listener).onCancel();
            }
        };
        scanner.retryCount = 1;
        final ArrayList<InetAddress> localAddresses = new ArrayList<>();
        try {
			// Collects every IPv4 and IPv6 address of each interface that is up and not loopback;
			// if enumeration throws, the list stays empty and the latch starts at zero.
			final Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
			while(ifaces.hasMoreElements()){
                final NetworkInterface nif = ifaces.nextElement();
                if(nif.isLoopback())           continue;
                if(!nif.isUp())                continue;
				for(final InterfaceAddress addr : nif.getInterfaceAddresses()){
					localAddresses.add(addr.getAddress());
				}
            }
		} catch(final SocketException e){
			e.printStackTrace();
		}
        // Shared by all probes; a ConcurrentSkipListSet keeps its elements sorted, so
        // ServiceEndpoint needs a natural ordering.
        final ConcurrentSkipListSet<ServiceEndpoint> seen = new ConcurrentSkipListSet<>();
        final ExecutorService pool = Executors.newCachedThreadPool();
        final ExecutorService s = Executors.newSingleThreadExecutor();
        // Sized to one count per EndpointProbe created below.
        final CountDownLatch latch = new CountDownLatch(localAddresses.size());
        final ArrayList<EndpointProbe> l2 = new ArrayList<>();
        for(final InetAddress addr : localAddresses){
            l2.add(new EndpointProbe(scanner, addr, seen, latch, 2));
        }
        if(null != scanner.listener){
            scanner.listener.onScanStarted();
        }
        // After the single queued task is submitted, shutdown lets it run to completion and then
        // ends the executor's thread.
        s.submit(new ScanCompletionTask(scanner, l2, pool, latch, seen));
        s.shutdown();
    }
    
    /*
     * Empty methods
     */
    @Override
    public void    setScanType(final int state){}
    @Override
    public ArrayList<CameraDevice> getResults(){return null;}

}
