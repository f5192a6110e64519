package app.model;

import java.io.Serializable;

/**
 * A serializable name, value and type triple of strings, each null until set; ItemGroup keeps an
 * ArrayList of these as its items.
 */
public class Option implements Serializable {
	String name;
	String value;
	String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
