//DEMOPROC PROC MEMBER=DEMOMAC
//*------------------------------------------------------------------
//* Prints one member of the demo macro library.
//* TSOUSER comes from the SET statement of the calling job.
//*------------------------------------------------------------------
//PRINT    EXEC PGM=IEBGENER
//SYSPRINT DD SYSOUT=*
//SYSUT1   DD DSN=&TSOUSER..DEMO.MACROS(&MEMBER),DISP=SHR
//SYSUT2   DD SYSOUT=*
//SYSIN    DD DUMMY
