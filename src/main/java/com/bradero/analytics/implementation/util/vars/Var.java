/*
 * A named setting with a default, kept as a string value. For numeric types it also keeps int and
 * float forms derived from that string. Booleans are Integer vars holding 1 or 0. Setting the
 * value by string reparses the numbers, while the int and float setters rewrite the string.
 * isDefaultValue compares only the string forms, and VarIO uses it to skip writing unchanged vars.
 */
package com.bradero.analytics.implementation.util.vars;

import com.bradero.analytics.implementation.util.StringUtils;

public class Var {

    protected enum Type {
        String, Integer, Float
    }
    
    private String name;
    private String defaultValue;
    private String value;
    private Type type;
    private int intValue;
    private float floatValue;
    
    public Var(String name, String defaultValue) {
        this(name, defaultValue, Type.String);
    }
    
    public Var(String name, int defaultValue) {
        this(name, Integer.toString(defaultValue), Type.Integer);
    }

    public Var(String name, float defaultValue) {
        this(name, Float.toString(defaultValue), Type.Float);
    }

    /**
     * Stored as an Integer var with the string "1" or "0".
     */
    public Var(String name, boolean defaultValue) {
        this(name, defaultValue ? 1 : 0);
    }
    
    /**
     * defaultValue may be null. Passing it through setValue fills intValue and floatValue for
     * numeric types.
     */
    protected Var(String name, String defaultValue, Type type) {
        super();

        if (name == null)          throw new NullPointerException("'name' is null");
        if (type == null)          throw new NullPointerException("'type' is null");

        this.name = name;
        this.type = type;
        this.defaultValue = defaultValue;

        this.setValue(defaultValue);
    }
    
    /**
     * Uses the same fields as equals, so equal vars share a hash code.
     */
    @Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((defaultValue == null) ? 0 : defaultValue.hashCode());
		result = prime * result + Float.floatToIntBits(floatValue);
		result = prime * result + intValue;
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
        }
		
		if (obj == null) {
			return false;
        }
		
		if (getClass() != obj.getClass()) {
			return false;
        }
		
		Var other = (Var) obj;
		if (defaultValue == null) {
			if (other.defaultValue != null) {
				return false;
            }
		} else if (!defaultValue.equals(other.defaultValue)) {
			return false;
        }
		
		if (Float.floatToIntBits(floatValue) != Float.floatToIntBits(other.floatValue)) {
			return false;
        }
		
		if (intValue != other.intValue) {
			return false;
        }
		
		if (name == null) {
			if (other.name != null) {
				return false;
            }
		} else if (!name.equals(other.name)) {
			return false;
        }
		
		if (type != other.type) {
			return false;
        }
		
		if (value == null) {
			if (other.value != null) {
				return false;
            }
		} else if (!value.equals(other.value)) {
			return false;
        }
		
		return true;
	}
	
	public String getName() {
		return name;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public String getValue() {
		return value;
	}

	/**
	 * For Integer and Float vars the string is parsed as a float, then cast to int, which
	 * truncates toward zero: "2.9" gives 2.9f and 2, and "-2.9" gives -2. String vars keep their
	 * previous numeric fields.
	 */
	public void setValue(String value) {
		this.value = value;
        if (!type.equals(Type.String)) {
            floatValue = StringUtils.tryParseFloat(value);
            intValue = (int) floatValue;
        }
	}

	public int getIntValue() {
		return intValue;
	}

	/**
	 * The string is written in int form even for a Float var. A Float var with default "3.0" that
	 * is set to 3 holds "3", so isDefaultValue returns false.
	 */
	public void setIntValue(int intValue) {
		this.value = Integer.toString(intValue);
        this.intValue = intValue;
        this.floatValue = intValue;
	}

	public float getFloatValue() {
		return floatValue;
	}

	/**
	 * The int form is truncated, so 2.5f stores "2.5" and 2. The cast turns NaN into 0 and clamps
	 * values beyond the int range.
	 */
	public void setFloatValue(float floatValue) {
        this.value = Float.toString(floatValue);
        this.intValue = (int)floatValue;
        this.floatValue = floatValue;
    }

    /**
     * Any non-zero int counts as true, so a Float var set to 0.5 reads false.
     */
    public boolean getBoolValue() {
        return intValue != 0;
    }

    public void setBoolValue(boolean boolValue) {
        setIntValue(boolValue ? 1 : 0);
    }

	/**
	 * && binds tighter than ||, so this is true when both strings are equal or both are null.
	 */
	public boolean isDefaultValue() {
		return value != null && value.equals(defaultValue) || value == null && defaultValue == null;
	}

}
