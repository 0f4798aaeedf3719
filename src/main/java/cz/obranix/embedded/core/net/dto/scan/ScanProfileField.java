/*
 * Definition of one scan-profile field: where it comes from, how it is entered, which list items
 * and validators belong to it, and its current value. Optional settings use Integer so they can
 * stay null, while int and boolean fields default to 0 or false. A single _private flag is exposed
 * through two getter and setter pairs, so either naming style reads and writes the same state.
 */
package cz.obranix.embedded.core.net.dto.scan;

import cz.obranix.embedded.core.net.dto.FieldItem;

public class ScanProfileField
{
  private String address;
  private boolean allowCustom;
  private boolean browseSubFolders;
  /**
   * The Integer fields such as customInput, external, favorites, inputType and listFieldId stay
   * null when not provided. Unboxing one into an int, for example int m = getMultiselect(), then
   * throws a NullPointerException.
   */
  private Integer customInput;
  private String dsReference;
  /**
   * emptyAllowed, readOnly, type and id are primitives, so an unset value reads as 0 and cannot be
   * told apart from an explicit 0.
   */
  private int emptyAllowed;
  private Integer external;
  private Integer favorites;
  private String fileSystemReference;
  private String group;
  private int id;
  private Integer inputType;
  /**
   * Item and validator arrays are held by reference and may be null when not provided.
   */
  private FieldItem[] items;
  private Integer listFieldId;
  private Integer multiselect;
  private String name;
  private Integer paging;
  /**
   * The underscore is needed because "private" is a reserved word in Java and cannot be a field
   * name.
   */
  private boolean _private;
  private int readOnly;
  private int type;
  private ScanProfileFieldValidator[] validators;
  /**
   * Typed as Object, so the value may be any type, and callers must check it before casting.
   */
  private Object value;

  public String getAddress()
  {
    return address;
  }

  public Integer getCustomInput()
  {
    return customInput;
  }

  public String getDsReference()
  {
    return dsReference;
  }

  public int getEmptyAllowed()
  {
    return emptyAllowed;
  }

  public Integer getExternal()
  {
    return external;
  }

  public Integer getFavorites()
  {
    return favorites;
  }

  public String getFileSystemReference()
  {
    return fileSystemReference;
  }

  public String getGroup()
  {
    return group;
  }


  public int getId()
  {
    return id;
  }

  public Integer getInputType()
  {
    return inputType;
  }

  public FieldItem[] getItems()
  {
    return items;
  }

  public Integer getListFieldId()
  {
    return listFieldId;
  }

  public Integer getMultiselect()
  {
    return multiselect;
  }

  public String getName()
  {
    return name;
  }

  public Integer getPaging()
  {
    return paging;
  }

  public int getReadOnly()
  {
    return readOnly;
  }

  public int getType()
  {
    return type;
  }

  public ScanProfileFieldValidator[] getValidators()
  {
    return validators;
  }

  public Object getValue()
  {
    return value;
  }

  public boolean isAllowCustom()
  {
    return allowCustom;
  }

  public boolean isBrowseSubFolders()
  {
    return browseSubFolders;
  }

  /**
   * isPrivate and is_private return the same field, so both accessor names give the same answer.
   */
  public boolean isPrivate()
  {
    return _private;
  }

  public boolean is_private()
  {
    return _private;
  }

  public void setAddress(String address)
  {
    this.address = address;
  }

  public void setAllowCustom(boolean allowCustom)
  {
    this.allowCustom = allowCustom;
  }

  public void setBrowseSubFolders(boolean browseSubFolders)
  {
    this.browseSubFolders = browseSubFolders;
  }

  public void setCustomInput(Integer customInput)
  {
    this.customInput = customInput;
  }

  public void setDsReference(String dsReference)
  {
    this.dsReference = dsReference;
  }

  public void setEmptyAllowed(int emptyAllowed)
  {
    this.emptyAllowed = emptyAllowed;
  }

  public void setExternal(Integer external)
  {
    this.external = external;
  }

  public void setFavorites(Integer favorites)
  {
    this.favorites = favorites;
  }

  public void setFileSystemReference(String fileSystemReference)
  {
    this.fileSystemReference = fileSystemReference;
  }

  public void setGroup(String group)
  {
    this.group = group;
  }

  public void setId(int id)
  {
    this.id = id;
  }

  public void setInputType(Integer inputType)
  {
    this.inputType = inputType;
  }

  public void setItems(FieldItem[] items)
  {
    this.items = items;
  }

  public void setListFieldId(Integer listFieldId)
  {
    this.listFieldId = listFieldId;
  }

  public void setMultiselect(Integer multiselect)
  {
    this.multiselect = multiselect;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setPaging(Integer paging)
  {
    this.paging = paging;
  }

  /**
   * setPrivate and set_private both assign _private; whichever runs last wins.
   */
  public void setPrivate(boolean isPrivate)
  {
    _private = isPrivate;
  }

  public void setReadOnly(int readOnly)
  {
    this.readOnly = readOnly;
  }

  public void setType(int type)
  {
    this.type = type;
  }

  public void setValidators(ScanProfileFieldValidator[] validators)
  {
    this.validators = validators;
  }

  public void setValue(Object value)
  {
    this.value = value;
  }

  public void set_private(boolean isPrivate)
  {
    this._private = isPrivate;
  }
}
