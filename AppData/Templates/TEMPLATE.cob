       IDENTIFICATION DIVISION.
       PROGRAM-ID. TEMPLATE.
      * New program. Replace the program name and add your logic.
       DATA DIVISION.
       WORKING-STORAGE SECTION.
       PROCEDURE DIVISION.
           DISPLAY 'TEMPLATE'.
           GOBACK.
