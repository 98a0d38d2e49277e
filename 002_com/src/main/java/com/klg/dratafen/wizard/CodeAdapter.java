package com.klg.dratafen.wizard;

/**
 * A code element chosen by name, such as a package or a class, held only by its spec.
 */
public class CodeAdapter implements CodeIF {
	private String spec;

	public CodeAdapter(String spec) {
		this.spec = spec;
	}

	public String getSpec() {
		return spec;
	}

	public void setSpec(String spec) {
		this.spec = spec;
	}
}
