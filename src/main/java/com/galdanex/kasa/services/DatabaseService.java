/*
 * Keeps two Couchbase Lite databases, public and private, in continuous sync with remote
 * endpoints. The constructor opens both databases. initialize then starts a pull and a push for
 * the public database, plus a push-only replication for the private one when a private endpoint is
 * given. close stops every replication registered on either database, closes the manager and nulls
 * every public field.
 */
package com.galdanex.kasa.services;

import android.content.Context;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Database;
import com.couchbase.lite.Manager;
import com.couchbase.lite.android.AndroidContext;
import com.couchbase.lite.auth.Authenticator;
import com.couchbase.lite.auth.AuthenticatorFactory;
import com.couchbase.lite.replicator.Replication;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class DatabaseService {
    public Database Public;
    public Database Private;

    public Replication PublicPull;
    public Replication PublicPush;
    public Replication PrivatePush;

    public DatabaseService(Context context) throws IOException, CouchbaseLiteException {
        // One manager serves both the public and the private database
        AndroidContext manangerContext = new AndroidContext(context);
        manager = new Manager(manangerContext, Manager.DEFAULT_OPTIONS);

        // getDatabase opens the named database, creating it if needed, so both exist once
        // construction succeeds.
        Public = manager.getDatabase("public");
        Private = manager.getDatabase("private");
    }

    /**
     * Each replication starts at once in continuous mode with the same basic credentials. A
     * malformed URL throws partway through, and any replication created earlier in the call is
     * already running by then.
     */
    public void initialize(String endpoint, String privateEndpoint, String username, String password) throws MalformedURLException {
        PublicPull = createPullReplication(Public, endpoint, username, password);
        PublicPush = createPushReplication(Public, endpoint, username, password);

        // The private database is only pushed, never pulled, and an empty privateEndpoint leaves
        // PrivatePush null.
        if (!privateEndpoint.isEmpty())
            PrivatePush = createPushReplication(Private, privateEndpoint, username, password);
    }

    public int getDocumentCount() {
        return Public.getDocumentCount();
    }

    public void close() {
        // Stopping goes through each database's own replication list rather than the three fields,
        // so it also stops replications the fields do not hold.
        stopReplications(Public);
        stopReplications(Private);

        manager.close();

        Public = null;
        Private = null;

        PublicPull = null;
        PublicPush = null;
        PrivatePush = null;
    }

    public Manager manager;

    private Replication createPullReplication(Database database, String endpoint, String username, String password) throws MalformedURLException {
        Replication result = database.createPullReplication(new URL(endpoint));
        startReplication(result, username, password);
        return result;
    }

    private Replication createPushReplication(Database database, String endpoint, String username, String password) throws MalformedURLException {
        Replication result = database.createPushReplication(new URL(endpoint));
        startReplication(result, username, password);
        return result;
    }

    private void startReplication(Replication replication, String username, String password) {
        Authenticator authenticator = getAuthenticator(username, password);
        replication.setAuthenticator(authenticator);
        replication.setContinuous(true);
        replication.start();
    }

    private void stopReplications(Database database) {
        List<Replication> replications = database.getAllReplications();
        for (Replication replication : replications)
            replication.stop();
    }

    private Authenticator getAuthenticator(String username, String password) {
        return AuthenticatorFactory.createBasicAuthenticator(username, password);
    }
}
