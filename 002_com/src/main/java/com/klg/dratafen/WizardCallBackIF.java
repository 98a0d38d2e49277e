package com.klg.dratafen;

/**
 * Called from Wizard.stopHelper after terminatedNormally has been set and every panel has been
 * told.
 */
public interface WizardCallBackIF {
	/**
	Called when the wizard has stopped, whether
	from cancel, windowclosing, or user completion.

	Parent need to know when they can disable
	other UI componnects, or when completion occurs
	to react to completion.
	*/
	public void wizardStopped(Wizard wizard);
}
