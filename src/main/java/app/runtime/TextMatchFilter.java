/*
 * Serves three callback roles around a single string. As a SQL statement it returns text as its
 * SQL, binds nothing and returns itself as the result. As a predicate it matches objects equal to
 * text. As the k_2 callback o it marks a span equal to text. kind affects only toString.
 */
package app.runtime;

import function.CompleterCallback;

import android.text.TextUtils;

import androidx.emoji2.text.k_2;
import androidx.emoji2.text.q_2;

import app.db.SqlStatement;
import app.db.SqliteProgram;

public final class TextMatchFilter implements CompleterCallback, k_2, SqlStatement {
   public final int kind;
   public final String text;

   public TextMatchFilter(String text, int kind) {
      this.kind = kind;
      this.text = text;
   }

   @Override
   public void bind(SqliteProgram program) {
   }

   @Override
   public Object getResult() {
      return this;
   }

   @Override
   public String getSql() {
      return this.text;
   }

   @Override
   public boolean o(CharSequence sequence, int start, int end, q_2 metadata) {
      boolean keepGoing;
      // Returns false once the span equals text, and true otherwise.
      if (TextUtils.equals(sequence.subSequence(start, end), this.text)) {
         // Keeps the low two bits of c, clears the rest and sets bit 2: for example, c = 0b1011
         // becomes 0b0111.
         metadata.c = metadata.c & 3 | 4;
         keepGoing = false;
      } else {
         keepGoing = true;
      }

      return keepGoing;
   }

   @Override
   public boolean test(Object candidate) {
      boolean matches;
      // A reference-equal candidate matches without calling equals, so null matches only when text
      // is itself null.
      if (candidate != this.text) {
         boolean result = false;
         if (candidate == null) {
            return result;
         }

         matches = candidate.equals(this.text);
         result = false;
         if (!matches) {
            return result;
         }
      }

      matches = true;
      return matches;
   }

   @Override
   public String toString() {
      String result;
      switch (this.kind) {
         // Kind 3 wraps the text in angle brackets, so "abc" prints as "<abc>"; every other kind
         // uses Object's default toString.
         case 3:
            StringBuilder builder = new StringBuilder();
            builder.append("<");
            builder.append(this.text);
            builder.append(">");
            result = builder.toString();
            break;
         default:
            result = super.toString();
      }

      return result;
   }
}
