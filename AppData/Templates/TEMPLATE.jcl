//JOBNAME  JOB (ACCT),'NAME',CLASS=A,MSGCLASS=X,NOTIFY=&SYSUID
//*------------------------------------------------------------------
//* New job. Replace the job name and add your steps.
//*------------------------------------------------------------------
//STEP1    EXEC PGM=IEFBR14
