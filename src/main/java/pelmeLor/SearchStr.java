/*
 * Pairs a string with a one-character descriptor; the single-argument constructor sets the
 * descriptor to the null character.
 */
package pelmeLor;

	public class SearchStr {
		public String str;
		public char   desc;

		public SearchStr( String str_, char desc_ ) {
			this.str  = str_;
			this.desc = desc_;
		}
		// Constructor.
		public SearchStr( String str_ ) {
			this.str  = str_;
			this.desc = '\0';
		}

		@Override
		public String toString() {
			return "str=" + this.str + "    " + "desc=" + this.desc;
		}
	}
