package at.tuwien.hoppla.client.api.datamodel;

import java.util.Collection;

/**
 * Representation of a folder in a collection.
 */
public interface Folder extends Comparable<Folder> {
  /**
   * return folder name.
   * 
   */
  String getName();

  /**
   * set folder name.
   * 
   */
  void setName(String name);

  /**
   * returns folder label.
   * 
   */
  String getLabel();

  /**
   * set folder label.
   * 
   */
  void setLabel(String label);

  /**
   * return parentfolder.
   * 
   */
  Folder getParentFolder();

  /**
   * returns all subfolders, or an empty collection if there are no subfolders
   * 
   */
  Collection<Folder> getFolders();

  /**
   * returns all elements, or an empty collection if there are no elements.
   * wrap internal collections
   * 
   */
  Collection<Element> getElements();

  /**
   * clear all file elements.
   */
  void clearElements();

  /**
   * return all elements. access internal collections.
   * 
   */
  Collection<Element> getCollectionElements();

  /**
   * return all folders. access internal collections.
   * 
   */
  Collection<Folder> getCollectionFolders();

  /**
   * add folder to collections and as owning parent.
   * 
   */
  void addFolder(Folder folder);

  /**
   * add element to collections and as owning parent.
   * 
   */
  void addElement(Element element);

  /**
   * sets parent folder.
   */
  void setParentFolder(Folder parentFolder);

  /**
   * returns the source of the project whose root holds this folder.
   */
  Source getSource(Project project);
}
