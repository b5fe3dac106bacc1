// Stand-in for com.google.android.check.client.UpdateListener, the listener a licence/update check
// client that no registry serves is built with. MainActivity only constructs it.
package com.google.android.check.client;

public class UpdateListener {
}
