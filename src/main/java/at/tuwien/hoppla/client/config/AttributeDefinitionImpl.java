package at.tuwien.hoppla.client.config;

import at.tuwien.hoppla.client.api.config.AttributeDefinition;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class that describes an AttributeDefinition.
 */
public class AttributeDefinitionImpl implements AttributeDefinition, Cloneable {
	/**
	 * logger for this class
	 */
    private static Logger log = LoggerFactory.getLogger(AttributeDefinitionImpl.class);
	
    private String _id;
    /**
     * Fields a constructor leaves unset keep these defaults: cardinality 0, required true, and
     * min, max and step null.
     */
    private int _cardinality = 0;
    private int _dataType;
	private Object _minValue = null;
	private Object _maxValue = null;
	private Object _stepValue = null;
	private boolean _isRequired = true;
    private ResourceBundle resourceBundle;
	/**
	 * Defaults and option keys are kept as the arrays passed in, not copies.
	 */
	String[] _defaults = null;
	String[] _optionKeys;
	private String prefix;
	
	/**
	 * Set by ConfigurationDefinitionImpl.addAttributeDefinition to the owning definition's id.
	 */
	void setPrefix(String prefix) {
		this.prefix = prefix;
	}
	
	/**
	 * The key is prefix.name, e.g. prefix "sshstorage" and name "host.name" give
	 * "sshstorage.host.name". Throws NullPointerException until setBundle has run, and
	 * MissingResourceException when the key is absent.
	 */
	public String getLocalized(String name) {
		return resourceBundle.getString(prefix+"."+name);
	}
    
    /**
     * Constructs an AttributeDefinitionImpl
     * 
     * @param id {@link String} identifier
     * @param optionKeys {@link String[]} keys suitable for translation via {@link ResourceBundle}
     * @param type data type id
     * @param cardinality cardinality value
     * @param min minimum value of range
     * @param max maximum value of range
     * @param step exclusive smallest difference
     */
    public AttributeDefinitionImpl (
        String id, 
        String []optionKeys, 
        int type,
        int cardinality, 
        Object min, 
        Object max, 
        Object step
    ) {
        this._id = id;
        this._dataType = type;
        this._cardinality = cardinality;
        this._minValue = min;
        this._maxValue = max;
        this._stepValue = step;
        this._optionKeys = optionKeys;
    }
    
    /**
     * Constructs an AttributeDefinitionImpl
     * 
     * @param id {@link String} identifier
     * @param type data type id
     */
    public AttributeDefinitionImpl (
        String id,
        int type
    ) {
        this._id = id;
        this._dataType = type;
    }
    
    /**
     * Constructs an AttributeDefinitionImpl with defaults values.
     * 
     * @param id {@link String} identifier
     * @param type data type id
     * @param defaultValue possible values
     */
    public AttributeDefinitionImpl (
        String id,
        int type,
        String[] defaultValue
    ) {
        // A literal null as the third argument doesn't compile, because it matches both this and
        // the String overload.
        this._id = id;
        this._dataType = type;
        this._defaults = defaultValue;
    }
    
	/** 
	 * Constructs an AttributeDefinitionImpl with a default value.
	 * 
	 * @param id {@link String} identifier
	 * @param type data type id
	 * @param defaultValue default value
	 */
	public AttributeDefinitionImpl (
	    String id, 
	    int type, 
	    String defaultValue
	) {
	    this._id = id;
	    this._dataType = type;
	    // A single default is wrapped in a one-element array, so getDefaultValue returns an array
	    // here.
	    this._defaults = new String[]{defaultValue};
	}
	
	/**
	 * Construct AttributeDefinitionImpl with range and default value.
	 * 
	 * @param id {@link String} identifier
	 * @param type data type id
	 * @param defaultValue default value
	 * @param min minimum value of range
	 * @param max maximum value of range
	 * @param step exclusive smallest difference
	 */
	public AttributeDefinitionImpl (
	    String id, 
	    int type,
	    String defaultValue, 
	    Object min, 
	    Object max, 
	    Object step
	) {
	    this._id = id;
	    this._dataType = type;
	    // The default is wrapped the same way. Min, max and step are stored as given Objects and
	    // are not checked against each other.
	    this._defaults = new String[]{defaultValue};
	    this._minValue = min;
	    this._maxValue = max;
	    this._stepValue = step;
	}
	
	/**
	 * Method {@link #getName()}
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		// Resolves prefix.id.name, so setPrefix and setBundle must both have run first.
		return getLocalized(_id+".name");
	}
	
	/**
	 * Method {@link #getID()}
	 * {@inheritDoc}
	 */
	@Override
	public String getID() {
		return this._id;
	}
	
	/**
	 * Method setID {@link String}
	 * 
	 * @param id {@link String} identifier
	 * @return AttributeDefinitionImpl
	 */
	public AttributeDefinitionImpl setID(String id) {
	    // Changing the id also changes every localized key built from it.
	    this._id = id;
	    return this;
	}
	
	/**
	 * Method {@link #getDescription()}
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return getLocalized(_id+".description");
	}
	
	/**
	 * Method {@link #getCardinality()}
	 * {@inheritDoc}
	 */
	@Override
	public int getCardinality() {
		return this._cardinality;
	}
	
	/**
	 * Method setCardinality cardinality is an int
	 * 
	 * @param cardinality {@link AttributeDefinition} cardinality value
	 * @return AttributeDefinitionImpl
	 */
	public AttributeDefinitionImpl setCardinality(int cardinality) {
        // Setters return this so they can be chained, e.g. setRequired(false).setCardinality(1).
        this._cardinality = cardinality;
        return this;
    }
	
	/**
	 * {@link #getType()}
	 * {@inheritDoc}
	 */
	@Override
	public int getType() {
		return this._dataType;
	}
	
	/**
	 * Method setType type is int.
	 * 
     * @param type {@link AttributeDefinition} data type value
     * @return AttributeDefinitionImpl
     */
    public AttributeDefinitionImpl setType(int type) {
        this._dataType = type;
        return this;
    }
    
	/**
	 * Method {@link #isRequired()}
	 * {@inheritDoc}
	 */
	public boolean isRequired() {
		return this._isRequired;
	}
	
	/**
	 * Method setRequired
	 * 
	 * @param isRequired whether the attribute is required
	 * @return AttributeDefinitionImpl
	 */
	public AttributeDefinitionImpl setRequired(boolean isRequired) {
	    // Only records the flag. Which list of ConfigurationDefinitionImpl holds the attribute is
	    // decided by the isRequired argument of addAttributeDefinition.
	    _isRequired = isRequired;
	    return this;
	}
	
	/**
	 * Method {@link #getOptionLabels()}
	 * {@inheritDoc}
	 */
	@Override
	public String[] getOptionLabels() {
		// Null or empty keys give null, not an empty array.
		if (_optionKeys == null || _optionKeys.length == 0) {
			return null;
		}
		String[] returnedLabels = new String[_optionKeys.length];
		// i keeps each label at the index of its key. With id p and keys {a, b}, the labels come
		// from prefix.p.a and prefix.p.b.
		int i = 0;
		for (String optionKey : _optionKeys) {
			String labelKey = _id+"."+optionKey;
			returnedLabels[i] = getLocalized(labelKey);
			i++;
		}
		return returnedLabels;	
	}
	
	/**
     * Method {@link #getOptionValues()}
     * {@inheritDoc}
     */
	@Override
    public String[] getOptionValues() {
        if (_optionKeys == null || _optionKeys.length == 0) {
            return null;
        }
        // Returns the stored array itself, so changes made through it show here.
        return _optionKeys;
    }
	
	/**
	 * Method setOptionKeys {@link String}
	 * 
     * @param keys list of options
     * @param needValidation need to validate
     * @throws IllegalArgumentException in case of an invalid key
     * 
     * @return AttributeDefinitionImpl
     */
    public AttributeDefinitionImpl setOptionKeys(
        String[] keys, 
        boolean needValidation 
    ) throws IllegalArgumentException {
        // Keys are stored before validation, so they stay set even when an
        // IllegalArgumentException follows. Null keys with needValidation true throw
        // NullPointerException.
        this._optionKeys = keys;
        if (needValidation) {
            for (int index = 0; index < this._optionKeys.length; index++) {
                String reason = validate(_optionKeys[index]);
                // A null or empty reason counts as valid.
                if (reason != null && reason.length() > 0) {
                    throw new IllegalArgumentException(reason);
                }
            }
        }
        return this;
    }
	
	/**
	 * Method {@link #getDefaultValue()}
	 * {@inheritDoc}
	 */
	@Override
	public String[] getDefaultValue() {
		// Null when only id and type were given.
		return this._defaults;
	}
	
	/**
	 * Method setDefaultValue
	 * 
     * @param defaults default character string value
     * @return AttributeDefinitionImpl
     */
    public AttributeDefinitionImpl setDefaultValue(String[] defaults) {
        this._defaults = defaults;
        return this;
    }
    
	/**
	 * Method {@link #getMin()}
	 * {@inheritDoc}
	 */
	@Override
	public Object getMin() {
		return this._minValue;
	}
	
	/**
	 * Method setMinValue
	 * 
     * @param minValue minimum value of range
     * @return AttributeDefinitionImpl
     */
    public AttributeDefinitionImpl setMinValue(Object minValue) {
        this._minValue = minValue;
        return this;
    }
	
	/**
	 * Method {@link #getMax()}
	 * {@inheritDoc}
	 */
	@Override
	public Object getMax() {
		return this._maxValue;
	}
	
	/**
	 * Method setMaxValue
	 * 
	 * @param maxValue maximum value of range
	 * @return AttributeDefinitionImpl
	 */
	public AttributeDefinitionImpl setMaxValue(Object maxValue) {
	    this._maxValue = maxValue;
	    return this;
	}
	
	/**
	 * Method {@link #getStep()}
	 * {@inheritDoc}
	 */
	@Override
	public Object getStep() {
		return this._stepValue;
	}
	
	/**
	 * Method setStepValue
	 * 
	 * @param stepValue exclusive smallest difference
	 * @return AttributeDefinitionImpl
	 */
	public AttributeDefinitionImpl setStepValue(Object stepValue) {
	    this._stepValue = stepValue;
	    return this;
	}
	
	/**
	 * Validates the parameter argument; every value is accepted.
	 * 
	 * @param value the value to validate.
	 * 
	 * @return always an empty string
	 */
	public String validate(String value) {
		return "";
	}

	/**
	 * Use set min and max range.
	 */
	private String validateRange(String value) {
		boolean rangeError = false;
		switch (_dataType) {
		case 1 :
			if (_minValue != null && _maxValue != null &&
			    (value.length() > ((Integer)_maxValue).intValue() || 
			     value.length() < ((Integer)_minValue).intValue())) {
				rangeError = true;
			}
			break;
		case 2 :
			Long longVal = new Long(value);
			if (_minValue != null && longVal.compareTo((Long)_minValue) < 0) {
				rangeError = true;
				break;		// out of range
			}
			if (_maxValue != null && longVal.compareTo((Long)_maxValue) > 0) {
				rangeError = true;
				break;		// out of range
			}
			break;
		case 3 :
			Integer intVal = new Integer(value);
			if (_minValue != null && intVal.compareTo((Integer)_minValue) < 0) {
				rangeError = true;
				break;		// out of range
			}
			if (_maxValue != null && intVal.compareTo((Integer)_maxValue) > 0) {
				rangeError = true;
				break;		// out of range
			}
			break;
		case 4 :
			Short shortVal = new Short(value);
			if (_minValue != null && shortVal.compareTo((Short)_minValue) < 0) {
				rangeError = true;
				break;		// out of range
			}
			if (_maxValue != null && shortVal.compareTo((Short)_maxValue) > 0) {
				rangeError = true;
				break;		// out of range
			}
			break;
		case 5 :
			Character charVal = new Character(value.charAt(0));
			if (_minValue != null && charVal.compareTo((Character)_minValue) < 0) {
				rangeError = true;
				break;		// out of range
			}
			if (_maxValue != null && charVal.compareTo((Character)_maxValue) > 0) {
				rangeError = true;
				break;		// out of range
			}
			break;
		case 6 :
			Byte byteVal = new Byte(value);
			if (_minValue != null && byteVal.compareTo((Byte)_minValue) < 0) {
				rangeError = true;
				break;		// out of range
			}
			if (_maxValue != null && byteVal.compareTo((Byte)_maxValue) > 0) {
				rangeError = true;
				break;		// out of range
			}
			break;
		case 7 :
			Double doubleVal = new Double(value);
			if (_minValue != null && doubleVal.compareTo((Double)_minValue) < 0) {
				rangeError = true;
				break;		// out of range
			}
			if (_maxValue != null && doubleVal.compareTo((Double)_maxValue) > 0) {
				rangeError = true;
				break;		// out of range
			}
			break;
		case 8 :
			Float floatVal = new Float(value);
			if (_minValue != null && floatVal.compareTo((Float)_minValue) < 0) {
				rangeError = true;
				break;		// out of range
			}
			if (_maxValue != null && floatVal.compareTo((Float)_maxValue) > 0) {
				rangeError = true;
				break;		// out of range
			}
			break;
		case 9 :
			try {
				Class<?> bigIntClazz = Class.forName("java.math.BigInteger");
				Constructor<?> bigIntConstructor = bigIntClazz.getConstructor(new Class<?>[] {String.class});
				@SuppressWarnings ({"unchecked", "rawtypes"})
				Comparable bigIntObject = ((Comparable)bigIntConstructor.newInstance(new Object[] {value}));
				if (_minValue != null && bigIntObject.compareTo(_minValue) < 0) {
					rangeError = true;
					break;		// out of range
				}
				if (_maxValue != null && bigIntObject.compareTo(_maxValue) > 0) {
					rangeError = true;
					break;		// out of range
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (SecurityException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			} catch (InstantiationException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			}
			break;
		case 10 :
			try {
				Class<?> bigDecimalClazz = Class.forName("java.math.BigDecimal");
				Constructor<?> bigDecimalConstructor = bigDecimalClazz.getConstructor(new Class<?>[] {String.class});
				@SuppressWarnings ({"rawtypes", "unchecked"})
				Comparable bigDecimalObject = ((Comparable)bigDecimalConstructor.newInstance(new Object[] {value}));
				if (_minValue != null && bigDecimalObject.compareTo(_minValue) < 0) {
					rangeError = true;
					break;		// out of range
				}
				if (_maxValue != null && bigDecimalObject.compareTo(_maxValue) > 0) {
					rangeError = true;
					break;		// out of range
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				return null;
			} catch (SecurityException e) {
				e.printStackTrace();
				return null;
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				return null;
			} catch (InstantiationException e) {
				e.printStackTrace();
				return null;
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				return null;
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				return null;
			}
			break;
		default:
			return null;
		}
		return "";
	}
	
	/**
	 * Sets the ResourceBundle {@link #getLocalized(String)} object for message internationalization 
	 * 
	 * @param bundle used for locale
	 */
	public void setBundle(ResourceBundle bundle) {
	    // An attribute held by a ConfigurationDefinitionImpl gets its bundle when it is added
	    // there, and again on that definition's setResourceBundle.
	    resourceBundle = bundle;
	}
	
}
