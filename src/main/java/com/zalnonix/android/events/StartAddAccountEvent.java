package com.zalnonix.android.events;

/**
 * An event fired when add account must be initialized.
 *
 */
public class StartAddAccountEvent {
	/**
	 * Final, so the provider given at construction never changes.
	 */
	private final int provider;

    public StartAddAccountEvent(int provider) {
        this.provider = provider;
    }
    
    public int getProvider() {
    	return provider;
    }
}
