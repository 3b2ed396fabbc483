/*
 * Holds one Operation together with the warnings gathered while its entities are processed.
 * OperationManager builds a fresh instance before each pass, so warnings from the rolled-back
 * trial pass are dropped and only those of the committed pass are reported.
 */
package com.zenvolio.service.taskmanager.operation;

import com.zenvolio.service.model.taskmanager.Operation;
import com.zenvolio.service.model.taskmanager.OperationWarning;

import java.util.LinkedList;
import java.util.List;

/**
 * Class as container for information about an operation on the taskmanager
 */
public class OperationResultContainer {
    private List warnings;
    private Operation operation;

    public OperationResultContainer(Operation operation) {
        warnings = new LinkedList();
        this.operation = operation;
    }
    
    public Operation getOperation() {
        return operation;
    }
    
    /**
     * Null warnings are dropped, so the list holds only real entries.
     */
    public void addWarning(OperationWarning warning) {
        /* ignore null values */
        if(warning == null) {
            return;
        }
        
        /* add to warning list */
        warnings.add(warning);
    }
    
    public List getWarnings() {
        return warnings;
    }

    @Override
    public String toString() {
        return "OperationResultContainer [operation=" + operation + ", warnings="
                + warnings + "]";
    }
}
