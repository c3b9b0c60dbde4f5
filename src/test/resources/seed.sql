-- Test data for the TS server stand-in: supervisor 10, operators 20 (sheet 5) and 21 (sheet 6).
INSERT INTO usuarios(usuario, nombre, password, supervisor) VALUES
    (10, 'Sara Supervisora', 'sup', TRUE), (20, 'Omar Operador', 'op', FALSE), (21, 'Olga Operadora', 'op2', FALSE);
INSERT INTO plantas(planta, nombre_planta) VALUES (1, 'Planta Uno'), (2, 'Planta Dos');
INSERT INTO contratos(contrato, planta, nombre_cliente, nombre_responsable, fecha_inicio, estado_actual, descripcion_servicio) VALUES
    (700, 1, 'Cliente Alfa', 'Rita Responsable', TIMESTAMP '2024-02-03 10:00:00', 'Abierto', 'Selección de soportes'),
    (800, 2, 'Cliente Beta', 'Raúl Responsable', TIMESTAMP '2024-06-10 09:00:00', 'Cerrado', 'Retrabajo de bridas');
INSERT INTO partes(parte, contrato, numero_parte, nombre_parte, descripcion_problema) VALUES
    (71, 700, 'NP-71', 'Soporte', 'Rebaba'), (81, 800, 'NP-81', 'Brida', 'Poros');
INSERT INTO hojas(hoja, parte, clave, descripcion, nombre_registra, fecha_registro, compartida, requiere_calibracion, piezas, equipo_herramienta, equipo_seguridad, instrucciones, informacion_autorizacion) VALUES
    (5, 71, 'HI-5', 'Hoja cinco', 'Sara Supervisora', TIMESTAMP '2024-02-05 08:00:00', FALSE, TRUE, 40, 'Lima', 'Guantes', 'Limar las orillas', 'Autorizó Rita'),
    (6, 81, 'HI-6', 'Hoja seis', 'Sara Supervisora', TIMESTAMP '2024-06-12 08:00:00', FALSE, FALSE, 12, 'Lámpara', 'Lentes', 'Separar las bridas', 'Autorizó Raúl');
INSERT INTO hojas_operadores(hoja, operador, capacitado, supervisor_capacito, fecha_capacitacion) VALUES
    (5, 20, FALSE, NULL, NULL), (6, 21, TRUE, 10, TIMESTAMP '2024-06-13 09:00:00');
INSERT INTO hojas_detalles(hoja, detalle, ubicacion_url, instrucciones) VALUES
    (5, 1, '{HTTP}/images/det1.png', 'Sujetar por la base'), (5, 2, '{HTTP}/images/det2.png', 'Limar en un sentido'),
    (6, 3, '{HTTP}/images/det1.png', 'Revisar la soldadura');
