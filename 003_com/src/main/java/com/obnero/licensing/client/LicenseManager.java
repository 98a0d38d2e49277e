package com.obnero.licensing.client;

import com.obnero.licensing.LicenseProperties;
import com.obnero.licensing.common.LicenseRequest;
import com.obnero.licensing.common.ServerAddress;
import com.obnero.licensing.common.ServerUtils;
import com.obnero.licensing.util.I18n;
import com.obnero.licensing.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for contacting licensing servers and
 * getting license responses from them. It tests the connection between
 * the current host and the configured licensing server. It also handles
 * the situations when multiple servers are involved.
 */
public class LicenseManager implements Runnable {
    public final static String ERROR_IO_EXCEPTION = "error.io.exception";
    public final static String ERROR_SERVER_NOT_CONFIGURED = "error.server.notConfigured";
    public final static String ERROR_NO_LICENSE_ON_SERVER = "error.license.notAvailable";
    public final static String ERROR_LICENSE_DENIED = "error.license.denied";
    public final static String ERROR_SERVERS_NOT_AVAILABLE = "error.server.notAvaliable";
    public final static String ERROR_LICENSE_MANAGER_NOT_CONFIGURED = "error.server.notSpecified";
    private ServerConf serverConf = null;
    private File serverConfFile = null;
    private List progressListeners;
    private LicenseResponse licenseResponse = null;
    private String product;
    private String productVersion;
    private boolean manageHeartbeat = false;
    Thread heartbeatThread = null;
    private String errorCode;
    private Object[] errorArgs;
    String testClientId = null;
    private static final Logger logger = Logger.getLogger();

    /**
     * Creates the LicenseManager.
     * 'product' and 'productVersion' specify the product that
     * will get issued into a license response.
     * <p/>
     * If manageHeartbeat is true, this class will renew the license
     * response it has obtained by connecting to the licensing servers
     * before the lease expires (at a little under half the lease time).
     */
    public LicenseManager(String product, String productVersion, File conFile, boolean manageHeartbeat,
                          ConnectionProgressListener listener) throws IOException {
        this.product = product;
        this.productVersion = productVersion;
        this.progressListeners = new ArrayList();
        if (listener != null) {
            progressListeners.add(listener);
        }

        this.serverConfFile = conFile;
        this.manageHeartbeat = manageHeartbeat;
        try {
            serverConf = new ServerConf(serverConfFile, false);
        } catch (IOException e) {
            // If the configuration file exists but cannot be read (e.g. it is a directory)
            // We want to indicate that to the user via the ConnectionProgressListener.
            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        l.errorReadingFile(serverConfFile, e);
                    }
                }
            }
            throw e; // But need to throw exception so app knows about it!
        }
    }

    public void addConnectionProgressListener(ConnectionProgressListener l) {
        if (l != null)
            synchronized (progressListeners) {
                progressListeners.add(l);
            }
    }

    public void removeConnectionProgressListener(ConnectionProgressListener l) {
        if (l != null)
            synchronized (progressListeners) {
                progressListeners.remove(l);
            }
    }

    /**
     * True if the current response is an issued license whose lease hasn't expired.
     */
    public boolean hasValidLicense() {
        if (licenseResponse == null) {
            logger.debug(this, "hasValidLicense() - licenseResponse == null");
            return false;
        }
        if (licenseResponse.isLeaseExpired()) {
            logger.debug(this, "hasValidLicense() - false since lease has expired");
            return false;
        }

        if (licenseResponse.getLicenseResponseClass() == LicenseResponse.CLASS_LICENSE_ISSUED) {
            logger.debug(this, "hasValidLicense() - class not issued license");
            return true;
        }

        return false;
    }


    /**
     * True if a primary server is configured.
     */
    public boolean isConfigured() {
        return (serverConf.getPrimaryServer() != null);
    }


    /**
     * Tell the client software what licensing server to use.
     */
    public void setLicensingServer(ServerAddress addr)
            throws IOException {
        licenseResponse = null;
        try {
            serverConf.setPrimaryServer(addr);
        } catch (IOException e) {
            // Something went wrong writing the server configuration. Inform the user via the connection listener.
            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        l.errorWritingFile(serverConfFile, e);
                    }
                }
            }
            throw e;
        }
    }


    /**
     * Find out which server this client thinks it should talk to.
     */
    public ServerAddress getLicensingServer() {
        return serverConf.getRecommendedServer();
    }


    /**
     * This method is similar to
     * {@link #testServerConnection(ServerAddress)}.
     * It uses the configured primary server.
     */
    public boolean testServerConnection() {
        return testServerConnection(serverConf.getPrimaryServer());
    }

    /**
     * Test the connection from this host to the admin server located at
     * {@link com.obnero.licensing.common.ServerAddress#getAdminURL}.
     * <p/>
     * If a connection can be established, the server is recorded as
     * having been contacted.
     *
     * @return true if a connection could be established successfully, false
     *         otherwise. If a connection could not be established, then the error
     *         code can be retrieved using the {@link #getErrorCode} method.
     */
    public boolean testServerConnection(ServerAddress serverAddress) {
        boolean success = false;
        URL url = serverAddress.getAdminURL();
        if (!progressListeners.isEmpty()) {
            synchronized (progressListeners) {
                Iterator i = progressListeners.iterator();
                while (i.hasNext()) {
                    ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                    l.connectingToServerBegin(url);
                }
            }
        }

        success = ServerUtils.testServerConnection(serverAddress);
        if (success) {
            serverConf.contactedServer(serverAddress);
            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        l.connectingToServerSucceeded(url);
                    }
                }
            }
        } else {
            errorCode = ERROR_SERVERS_NOT_AVAILABLE;
            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        l.connectingToServerFailed(url, null);
                    }
                }
            }
        }

        return success;
    }

    /**
     * @return true if a connection to the primary server was successfully
     *         established at some point in time in the past or false if all
     *         the attempted connections failed.
     */
    public boolean hasConnectionToServerEverSucceeded() {
        return serverConf.hasPrimaryServerEverBeenContacted();
    }


    /**
     * Contacts the server and gets a new license from the server.
     * The recommended server is tried first, then the original server
     * and finally the other server.
     * This method can fail outright if no licenses are available, if something
     * was configured incorrectly or if some networking problems exist.
     * <p/>
     * If this method returns true, it means it contacted the server
     * without problems and got a valid reply.
     * If this method returns false, look at the getErrorCode() method
     * to find out what went wrong.
     */
    public boolean getNewServerLicense() {
        if (serverConf.getPrimaryServer() == null) {
            errorCode = ERROR_LICENSE_MANAGER_NOT_CONFIGURED;
            licenseResponse = null;
            return false;
        }

        errorCode = null;
        LicenseRequest request =
                new LicenseRequest(product, productVersion,
                        (testClientId != null) ? testClientId : serverConf.getClientId());

        if (!progressListeners.isEmpty()) {
            synchronized (progressListeners) {
                Iterator i = progressListeners.iterator();
                while (i.hasNext()) {
                    ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                    l.getNewLicenseBegin(this);
                }
            }
        }
        // try the recommended server
        LicenseResponse response = getLicenseResponseFromServer(serverConf.getRecommendedServer(), request);

        boolean triedOriginal = serverConf.getOriginalServer().equals(serverConf.getRecommendedServer());

        if (response == null) {
            if (!triedOriginal) {
                // try the original server
                response = getLicenseResponseFromServer(serverConf.getOriginalServer(), request);

                if (response != null) {
                    serverConf.setUseOriginalServerFirst(true);
                }
            }
        } else {
            if (triedOriginal) {
                serverConf.setUseOriginalServerFirst(false);
            }
        }

        // if none from above work, try the backup
        if (response == null) {
            if (serverConf.getOtherServer() != null) {
                response = getLicenseResponseFromServer(serverConf.getOtherServer(), request);
            }
        }


        if (response != null) {
            int messageCode = response.getLicenseResponseClass();
            switch (messageCode) {
                case LicenseResponse.CLASS_NO_LICENSE_ON_SERVER:
                    errorCode = ERROR_NO_LICENSE_ON_SERVER;
                    errorArgs = new Object[1];
                    errorArgs[0] = request.getProductTranslated();
                    break;

                case LicenseResponse.CLASS_LICENSE_DENIED:
                    errorCode = ERROR_LICENSE_DENIED;
                    errorArgs = new Object[1];
                    errorArgs[0] = response.getMessage();
                    break;

                case LicenseResponse.CLASS_SERVER_NOT_CONFIGURED:
                    // It says 'this instance of server is not configured'
                    errorCode = ERROR_SERVER_NOT_CONFIGURED;
                    break;

                case LicenseResponse.CLASS_LICENSE_ISSUED:
                    try {
                        serverConf.setServers(response);
                    } catch (IOException e) {
                        // Something went wrong writing the server configuration. Inform the user via the connection listener.
                        if (!progressListeners.isEmpty()) {
                            synchronized (progressListeners) {
                                Iterator i = progressListeners.iterator();
                                while (i.hasNext()) {
                                    ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                                    l.errorWritingFile(serverConfFile, e);
                                }
                            }
                        }
                    }
                    errorCode = null;
                    break;

                default:
                    break;
            }
        }

        if (!progressListeners.isEmpty()) {
            synchronized (progressListeners) {
                Iterator i = progressListeners.iterator();
                while (i.hasNext()) {
                    ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                    if (response == null)
                        l.getNewLicenseFailed(this);
                    else
                        l.getNewLicenseSucceeded(this);
                }
            }
        }

        if (errorCode == null) {
            licenseResponse = response;
            if (licenseResponse != null) {
                if (manageHeartbeat)
                    startHeartbeat();
            }

            return true;
        }        // Otherwise, we _could_ have an old response so don't replace it unless
        // we really have no license.
        else {
            if (!hasValidLicense())        // If updating failed and we really have no valid license, replace the response.
                licenseResponse = response;
            return false;
        }
    }

    /**
     * If something went wrong when calling some of the methods of this class,
     * there is always an error code and a message associated with it. This method
     * returns the error code.
     */
    public String getErrorCode() {
        return errorCode;
    }

    /**
     * If some kind of error occurred, returns a nice human-friendly
     * descriptive message, suitable for displaying to a user or writing
     * to a diagnostics log.
     */
    public String getErrorMessage() {
        if (errorCode != null)
            return I18n.get(errorCode, errorArgs);
        else
            return null;
    }

    /**
     * Returns the last license response that this class has received from
     * the server. May be null.
     */
    public LicenseResponse getLicenseResponse() {
        return licenseResponse;
    }


    /**
     * Basically, the effect of calling this method is the same as
     * <code>getLicenseResponse().getLicenseProperties()</code>
     * Returns the license properties stored in the license response.
     */
    public LicenseProperties getLicenseProperties() {
        if (licenseResponse != null)
            return licenseResponse.getLicenseProperties();

        // Return null as a general rule when the license response is not available
        return null;
    }


    /**
     * This methods returns a "true" value if there is no valid license.
     * Calling this method when no valid license exists is the DEFAULT behaviour and
     * is not considered an error!
     * <p/>
     * Otherwise it will contact the server and return the license. An error
     * code might be set and 'false' might be returned if the license could
     * not be returned to any server.
     */
    public boolean returnLicense() {
        if (!hasValidLicense())
            return true;

        if (manageHeartbeat)
            stopHeartbeat();

        returnLicenseResponseToServer(serverConf.getRecommendedServer().getServerURL());
        if (errorCode != null)
            if (serverConf.getOtherServer() != null) {
                returnLicenseResponseToServer(serverConf.getOtherServer().getServerURL());
            }

        if (errorCode == null)
            this.licenseResponse = null;

        return (errorCode == null);
    }


    /**
     * Start juggling licenses regularly.
     */
    public void startHeartbeat() {
        if (heartbeatThread == null) {
            heartbeatThread = new Thread(this);
            heartbeatThread.setDaemon(true);
            heartbeatThread.start();
        }
    }


    /**
     * Stop juggling licenses regularly.
     * This method blocks until the heartbeat thread has finished (it waits
     * for any server connections to finish and then dies).
     */
    public void stopHeartbeat() {
        Thread ht = heartbeatThread;
        heartbeatThread = null;
        if (ht == null) {
            return;
        }
        ht.interrupt();
        if (ht.isAlive()) {
            try {
                ht.join();
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Run the license juggling thread.
     */
    public void run() {
        long sleepTime;

        while (heartbeatThread != null) {
            // Find out how long to sleep until the next refresh time.
            sleepTime = 1800000;        // Try refreshing at least every half an hour.
            synchronized (this) {
                if (licenseResponse != null) {
                    long margin = licenseResponse.getLeaseLength() / 20;        // 5% of lease length
                    if (margin > 60000)
                        margin = 60000;        // to max margin is 1 minute.
                    sleepTime = (licenseResponse.getLeaseLength() / 2) - margin;
                }
            }

            if (sleepTime > 0) {
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ignored) {
                    // Interruption means that we have been stopped by someone calling stopHeartbeat
                    break;
                }
            }

            // let the listeners see what's going on...
            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        l.licenseRenewalBegin(this);
                    }
                }
            }

            // Refresh the licenses and see how we made.
            boolean success = getNewServerLicense();

            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        if (success) {
                            l.licenseRenewalSucceeded(this);
                        } else {
                            l.licenseRenewalFailed(this);
                        }
                    }
                }
            }
        } // end of "while (heartbeatThread ... )"

        return;
    }

    /**
     * Sends the current license response back to the server at the given URL.
     */
    private void returnLicenseResponseToServer(URL url) {
        logger.debug(this, "returnLicenseResponseToServer()");


        errorCode = null;

        // Contact the licensing server and send the license back.
        try {
            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        l.connectingToServerBegin(url);
                    }
                }
            }

            URLConnection serverConnection = url.openConnection();

            serverConnection.setDoOutput(true);
            serverConnection.setDoInput(true);
            serverConnection.setRequestProperty("Content-Type", "application/obnero-licensing-license-return");

            OutputStream os = serverConnection.getOutputStream();
            licenseResponse.store(os);

            int responseCode = ((HttpURLConnection) serverConnection).getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Do nothing
            }
        } catch (IOException e) {
            logger.debug(this, "Exception opening connection on server: " + url, e);
            errorCode = ERROR_SERVERS_NOT_AVAILABLE;

            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        l.connectingToServerFailed(url, e);
                    }
                }
            }
        }
        logger.debug(this, "\terrorCode = " + errorCode);


        if (errorCode == null) {
            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        l.connectingToServerSucceeded(url);
                    }
                }
            }
        }

        return;
    }


    private LicenseResponse getLicenseResponseFromServer(ServerAddress serverAddress, LicenseRequest request) {
        LicenseResponse response = null;
        InputStream inputStream = null;
        URL url = serverAddress.getServerURL();

        errorCode = null;

        // Contact the licensing server and receive a license response back.
        try {
            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        l.connectingToServerBegin(url);
                    }
                }
            }

            URLConnection serverConnection = url.openConnection();

            serverConnection.setDoOutput(true);
            serverConnection.setDoInput(true);
            serverConnection.setRequestProperty("Content-Type", "application/obnero-licensing-license-request");

            // Send the request to the server
            OutputStream requestStream = serverConnection.getOutputStream();
            request.store(requestStream);

            // Get the reply back from the server
            inputStream = serverConnection.getInputStream();

            int responseCode = ((HttpURLConnection) serverConnection).getResponseCode();

            if (responseCode != HttpURLConnection.HTTP_OK) {
                // Do nothing
            }
        } catch (IOException e) {
            logger.debug(this, "Exception opening connection on server:" + url);
            errorCode = ERROR_SERVERS_NOT_AVAILABLE;

            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        l.connectingToServerFailed(url, e);
                    }
                }
            }

        }

        if (inputStream != null) {
            try {
                String challenge = request.getChallenge();
                response = new LicenseResponse(inputStream, challenge);
                logger.debug(this, "LicenseResponse = " + response);
            } catch (IOException e) {
                logger.debug(this, "IOException reading license", e);
                if (!progressListeners.isEmpty()) {
                    synchronized (progressListeners) {
                        Iterator i = progressListeners.iterator();
                        while (i.hasNext()) {
                            ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                            l.connectingToServerFailed(url, e);
                        }
                    }
                }
                errorCode = ERROR_IO_EXCEPTION;
            }
        }

        if (errorCode == null) {
            serverConf.contactedServer(serverAddress);
            if (!progressListeners.isEmpty()) {
                synchronized (progressListeners) {
                    Iterator i = progressListeners.iterator();
                    while (i.hasNext()) {
                        ConnectionProgressListener l = (ConnectionProgressListener) i.next();
                        l.connectingToServerSucceeded(url);
                    }
                }
            }
        }

        return response;
    }
}
