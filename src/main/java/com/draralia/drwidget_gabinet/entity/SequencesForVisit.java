/*
 * Serializable holder for one visit type's sequence data: its SequenceType, name, state, and a
 * list of texts.
 */
package com.draralia.drwidget_gabinet.entity;

import com.draralia.drwidget_gabinet.utils.SequenceType;

import java.io.Serializable;
import java.util.ArrayList;

public class SequencesForVisit implements Serializable {
   private SequenceType type;
   private String visitTypeName;
   private String visitTypeState;

   /**
    * Final and created empty, with no setter. Callers fill or clear the list returned by
    * getAllTexts directly, and it is serialized along with the other fields.
    */
   private final ArrayList<String> allTexts = new ArrayList<>();

   public String getVisitTypeName() {
      return visitTypeName;
   }

   public void setVisitTypeName(String visitTypeName) {
      this.visitTypeName = visitTypeName;
   }

   public SequenceType getType() {
      return type;
   }

   public void setType(SequenceType type) {
      this.type = type;
   }

   public String getVisitTypeState() {
      return visitTypeState;
   }

   public void setVisitTypeState(String visitTypeState) {
      this.visitTypeState = visitTypeState;
   }

   public ArrayList<String> getAllTexts() {
      return allTexts;
   }

}
