// Stand-in for the Hyphenate IM SDK (not served here): init options; there is nothing to configure
// without a server.
package com.hyphenate.chat;

public class EMOptions {
}
