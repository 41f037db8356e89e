package brinoLin;

import java.util.Vector;

/*
 * StateMemo class defines an undo command and a possible undo field.
 */
public class StateMemo
{
       /**
        * One of the codes listed in UndoCommands; UndoCommands rewrites it in place as an entry
        * moves between undoable, redoable and void.
        */
       private char operation; // define undo command for this field
        private Vector stateVector; // Vector to manipulate the Model with
        private int position; // position of stateVector within the table Model
        private boolean modifyFlag;    // Post Modification Indicator flag
        private boolean voided;        // designates this memo object as voided;
  
        // Constructor for StateMemo
        public StateMemo(char c, Vector v, int p,boolean m) {
            operation = c;
            stateVector = v;
            setPosition(p);
            modifyFlag = m;
        }

        public void setOperation(char c)
        {
        	operation = c;
        }
        public char getOperation()
        {
            return operation;
        }
  

        public Vector getStateVector() {
            return stateVector;
        }
        
        /**
         * Element 0 of the vector is the key, so this needs a non-null vector whose first element
         * is a String, or it throws.
         */
        public String getStateKey() {
        	return (String)getStateVector().elementAt(0);
        }

  
        public int getPosition() {
            return position;
        }
     
        public boolean getModifyFlag() {
            return modifyFlag;
        }
                 
        public boolean getVoidedFlag() {
            return voided;
        }
                 
        public void setVoidedFlag(boolean b) {
            voided = b;
        }
                 
        @Override
        public String toString()
        {
            // Throws NullPointerException when the vector is null, as it is in the placeholder
            // memo UndoCommands creates.
            return "operation: " + operation
            + "; Vector: " + stateVector.toString()
            + "; position: " + getPosition();
        }
        public void setPosition(int position)
        {
            this.position = position;
        }
}
