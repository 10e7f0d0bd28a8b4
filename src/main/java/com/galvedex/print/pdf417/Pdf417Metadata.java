/*
 * Plain mutable holder for segment and file details. Every field is public, and each getter or
 * setter only reads or writes one field, so callers may use either route. fileSize, timestamp,
 * segmentCount and checksum start at -1. segmentIndex starts at 0, lastSegment at false and the
 * object fields at null, and nothing here checks the values a caller stores.
 */
package com.galvedex.print.pdf417;

public final class Pdf417Metadata {

  public int segmentIndex;
  public String fileId;
  public int[] segmentList;
  public long fileSize = -1;
  public long timestamp = -1;
  public String sender;
  public String addressee;
  public String fileName;
  public boolean lastSegment;
  public int segmentCount = -1;
  public int checksum = -1;

  public Pdf417Metadata() {
  }

  public int getSegmentIndex() {
    return segmentIndex;
  }

  public void setSegmentIndex(int segmentIndex) {
    this.segmentIndex = segmentIndex;
  }

  public String getFileId() {
    return fileId;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  @Deprecated
  public int[] getSegmentList() {
    return segmentList;
  }

  @Deprecated
  public void setSegmentList(int[] segmentList) {
    this.segmentList = segmentList;
  }

  public long getFileSize() {
    return fileSize;
  }

  public void setFileSize(long fileSize) {
    this.fileSize = fileSize;
  }

  public int getChecksum() {
    return checksum;
  }

  public void setChecksum(int checksum) {
    this.checksum = checksum;
  }

  public String getSender() {
    return sender;
  }

  public void setSender(String sender) {
    this.sender = sender;
  }

    public String getAddressee() {
    return addressee;
  }

  public void setAddressee(String addressee) {
    this.addressee = addressee;
  }


  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  /**
   * Reads the timestamp field, and setModifiedTime writes that same field.
   */
  public long getModifiedTime() {
    return timestamp ;
  }

  public void setModifiedTime(long timestamp) {
    this.timestamp = timestamp;
  }

  public boolean isLastSegment() {
    return lastSegment;
  }

  public void setLastSegment(boolean lastSegment) {
    this.lastSegment = lastSegment;
  }

  public int getSegmentCount() {
    return segmentCount;
  }

  public void setSegmentCount(int segmentCount) {
    this.segmentCount = segmentCount;
  }

}
